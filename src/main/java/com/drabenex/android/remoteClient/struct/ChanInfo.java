/*
 * Plain field holder for one channel record: database and source ids, numbering, service ids,
 * flags stored as ints, and the PIDs and audio lists that GetPlayInfo turns into stream URLs.
 */
package com.drabenex.android.remoteClient.struct;

public class ChanInfo {
	public int db_id;
	public int source_id;
	public int src;

	public int chan_order;
	public String name;

	public int service_type;
	public int service_id;

	public int lock;// BOOL
	public int skip;// BOOL
	public int hide_guide;// BOOL
	public int default_chan_num;// S32
	public int chan_num;
	public int major_chan_num;
	public int minor_chan_num;

	public int volume;
	public int aud_track;// current audio track number
	public int current_aud;// current audio index
	public int pmt_pid;
	public int pcr_pid;
	public int vid_pid;
	public int vid_fmt;
	public int db_ts_id;
	public int db_net_id;
	public int db_sub_id;
	public int db_sat_para_id;
	public int free_ca_mode;// BOOL
	public int scrambled_flag;
	public int running_status;
	public int lcn;
	public int sd_lcn;
	public int eit_schedule_flag;
	public int eit_pf_flag;

	/**
	 * aud_fmts, aud_langs and aud_pids are space-separated lists that GetPlayInfo reads by the
	 * same index, so the i-th word of each describes the same track; the number of words in
	 * aud_langs sets the track count.
	 */
	public String aud_fmts;
	public String aud_langs;
	public String aud_pids;
	public int hidden;
	public int favor;
	public int hd;
	public int access_controlled;
	@Override
	public String toString() {
		// Prints only a subset of the fields; the numbering, LCN, EIT, favourite and visibility
		// fields are left out.
		return "ChanInfo [db_id = " + db_id
				+ ", src = " + src + ", db_net_id = "
				+ db_net_id + ", db_ts_id = " + db_ts_id
				+ ", name = " + name + ", service_id = "
				+ service_id + ", service_type = "
				+ service_type + ", lock = " + lock
				+ ", scrambled_flag = " + scrambled_flag
				+ ", free_ca_mode = "+ free_ca_mode
				+ ", volume = " + volume + ", aud_track = "
				+ aud_track + ", pmt_pid = " + pmt_pid
				+ ", pcr_pid = " + pcr_pid + ", vid_pid = "
				+ vid_pid + ", current_aud = "
				+ current_aud + ", aud_pids = "
				+ aud_pids + ", aud_fmts = " + aud_fmts
				+ ", aud_langs = " + aud_langs + " ]";
	}
}
