/*
 * Holds a satellite's db_id and name, filled by the two-argument constructor, plus a selected
 * flag; the constants supply -1 and an empty string as default values, and two string keys.
 */
package com.drabenex.android.remoteClient.struct;

public class SatInfo {
	
	//searched field
	public int db_id;
	public String sat_name;
	
	//persist field
	public boolean selected;
	
	public static final int SAT_DEFAULT_VALUE = -1;
	public static final String SAT_DEFAULT_VALUE_STR = "";
	public static final String SAT_SELECTED_KEY = "sat_selected_key";
	public static final String SAT_SELECTED_INFO = "sat_selected_info";

	public SatInfo() {
		super();
	}

	public SatInfo(int db_id, String sat_name) {
		super();
		this.db_id = db_id;
		this.sat_name = sat_name;
	}

	@Override
	public String toString() {
		return "SatInfo [db_id = " + db_id + ", sat_name = " + sat_name
				+ ", selected = " + selected + " ]";
	}

}
