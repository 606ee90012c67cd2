/*
 * Holds a db_id and a name with a boolean tag, all printed by toString.
 */
package com.drabenex.android.remoteClient.struct;

public class FavInfo {
	//searched field
	public int db_id;
	public String name;
	public boolean tag;

	@Override
	public String toString() {
		return "FavInfo [db_id = " + db_id + ", name = " + name
				+ ", tag = " + tag + " ]";
	}
}
