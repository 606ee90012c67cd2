/*
 * Plain holder for one guide event, identified by network, transport-stream and service database
 * ids plus event_id, with name, description, timing, subscription and rating fields.
 */
package com.drabenex.android.remoteClient.struct;

public class EPGInfo 
{
	public int db_id;
	public int source_id;
	public int src;

	public int db_net_id;
	public int db_ts_id;
	public int db_srv_id;
	public int event_id;
	public String name;
	public long start;
	public long end;
	public String descr;
	public String items;
	public String ext_descr;
	public int nibble_level;
	public int sub_flag;
	public int sub_status;
	public int parental_rating;
	public int db_dimension_ids;
	public int rating_values;
	
	@Override
	public String toString() {
		// Prints every field, but source_id comes after parental_rating rather than next to db_id,
		// so look for it near the end of log lines.
		return "EPGInfo [db_id = " + db_id + ", src = " + src
				+ ", db_net_id = " + db_net_id + ", db_ts_id = " + db_ts_id
				+ ", db_srv_id = " + db_srv_id + ", event_id = " + event_id
				+ ", name = " + name + ", start = " + start + ", end = " + end
				+ ", descr = " + descr + ", items = " + items
				+ ", ext_descr = " + ext_descr + ", nibble_level = "
				+ nibble_level + ", sub_flag = " + sub_flag + ", sub_status = "
				+ sub_status + ", parental_rating = " + parental_rating
				+ ", source_id = " + source_id + ", db_dimension_ids = " + db_dimension_ids + ", rating_values = " + rating_values + " ]";
	}
}
