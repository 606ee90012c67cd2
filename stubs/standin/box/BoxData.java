/*
 * Part of the set-top box stand-in (see Box): its channels (srv_table, whose columns are the
 * app's ChanInfo keys), EPG events, favourite groups and satellites, in an in-memory H2 database
 * that is filled with generated programme data at start.
 */
package standin.box;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance opens its own in-memory H2 database, named with a random UUID, and fills it with
 * two satellites, four groups, 30 TV and 10 radio channels numbered db_id 1 to 40, and per channel
 * seven days of twelve two-hour EPG events from local midnight, then derives favor from
 * grp_member. Every read and write goes through update or query, which bind positional parameters;
 * query lower-cases column labels because H2 reports unquoted identifiers in upper case. The
 * current channel lives only in memory, starts at 1, and setCurrent accepts only an existing
 * db_id.
 */
public class BoxData {

	public static final String[] CHAN_COLUMNS = ("db_id src db_net_id db_ts_id name service_id service_type eit_schedule_flag "
			+ "eit_pf_flag running_status free_ca_mode volume aud_track vid_pid vid_fmt scrambled_flag current_aud "
			+ "aud_pids aud_fmts aud_langs db_sub_id chan_num skip lock favor lcn sd_lcn hd default_chan_num chan_order "
			+ "db_sat_para_id major_chan_num minor_chan_num access_controlled hidden hide_guide source_id pmt_pid pcr_pid").split(" ");
	private static final String[] TV_NAMES = {"News", "Sport", "Movies", "Kids", "Music", "Docs", "Travel", "Cooking", "Comedy", "Weather"};

	private final Connection db;
	private int currentDbId = 1;

	public BoxData() throws Exception {
		db = new org.h2.Driver().connect("jdbc:h2:mem:box" + UUID.randomUUID() + ";IGNORECASE=TRUE", new java.util.Properties());
		StringBuilder columns = new StringBuilder();
		for (String column : CHAN_COLUMNS) {
			columns.append(columns.length() == 0 ? "" : ", ").append(column)
					.append(column.equals("name") || column.startsWith("aud_") && column.endsWith("s") ? " varchar(64)" : " int");
		}
		try (Statement st = db.createStatement()) {
			st.execute("create table srv_table (" + columns + ")");
			st.execute("create table epg (db_id int, db_srv_id int, name varchar(64), start_time bigint, end_time bigint, "
					+ "sub_flag int, descr varchar(128), ext_descr varchar(128))");
			st.execute("create table grp (db_id int, name varchar(64))");
			st.execute("create table grp_member (grp_db_id int, srv_db_id int)");
			st.execute("create table sat (db_id int, sat_name varchar(64))");
		}
		update("insert into sat values (1, 'Astra 19.2E'), (2, 'Hotbird 13E')");
		for (int i = 1; i <= 4; i++) {
			update("insert into grp values (?, ?)", i, "Favourites " + i);
		}
		int dbId = 1;
		for (int num = 1; num <= 30; num++, dbId++) {
			addChannel(dbId, TV_NAMES[(num - 1) % TV_NAMES.length] + " " + num, 1, num, num % 5 == 0 ? 1 : 0, num == 7 ? 1 : 0, num == 13 ? 1 : 0);
		}
		for (int num = 1; num <= 10; num++, dbId++) {
			addChannel(dbId, "Radio " + num, 2, num, 0, 0, 0);
		}
		update("insert into grp_member values (1, 1), (1, 2), (1, 3), (2, 31)");
		syncFavor();
	}

	/** favor is 1 for a channel in some group, else 0. */
	public void syncFavor() throws Exception {
		update("update srv_table s set favor = case when exists(select 1 from grp_member m where m.srv_db_id = s.db_id) then 1 else 0 end");
	}

	private void addChannel(int dbId, String name, int serviceType, int num, int hd, int lock, int skip) throws Exception {
		Object[] values = new Object[CHAN_COLUMNS.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = 0;
		}
		set(values, "db_id", dbId);
		set(values, "name", name);
		set(values, "service_id", 1000 + dbId);
		set(values, "service_type", serviceType);
		set(values, "vid_pid", 100 + dbId);
		set(values, "aud_pids", (200 + dbId) + " " + (300 + dbId));
		set(values, "aud_fmts", "0 0");
		set(values, "aud_langs", "eng deu");
		set(values, "pcr_pid", 100 + dbId);
		set(values, "pmt_pid", 400 + dbId);
		set(values, "chan_num", num);
		set(values, "chan_order", num);
		set(values, "default_chan_num", num);
		set(values, "hd", hd);
		set(values, "lock", lock);
		set(values, "skip", skip);
		set(values, "db_sat_para_id", 1 + dbId % 2);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		update("insert into srv_table values (" + marks + ")", values);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long midnight = day.getTimeInMillis() / 1000;
		for (int d = 0; d < 7; d++) {
			for (int h = 0; h < 24; h += 2) {
				long start = midnight + d * 86400L + h * 3600L;
				update("insert into epg values (?, ?, ?, ?, ?, 0, ?, '')", dbId * 1000 + d * 12 + h / 2, dbId,
						String.format("%s at %02d:00", name, h), start, start + 7200, "Programme on " + name);
			}
		}
	}

	private static void set(Object[] values, String column, Object value) {
		for (int i = 0; i < CHAN_COLUMNS.length; i++) {
			if (CHAN_COLUMNS[i].equals(column)) {
				values[i] = value;
			}
		}
	}

	public synchronized int update(String sql, Object... params) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			return st.executeUpdate();
		}
	}

	/** Runs a query and returns its rows as JSON objects keyed by lower-case column names. */
	public synchronized JSONArray query(String sql, Object... params) throws Exception {
		JSONArray rows = new JSONArray();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			ResultSet rs = st.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.put(row);
			}
		}
		return rows;
	}

	public JSONObject channel(int dbId) throws Exception {
		JSONArray rows = query("select * from srv_table where db_id = ?", dbId);
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	public int currentDbId() {
		return currentDbId;
	}

	public void setCurrent(int dbId) throws Exception {
		if (channel(dbId) == null) {
			throw new IllegalArgumentException("no channel " + dbId);
		}
		currentDbId = dbId;
	}

	/** The range of channel numbers for a list type: 1 TV, 2 radio, 3 HD, 5 all. Null when empty. */
	public JSONObject chanNumDetail(int type) throws Exception {
		String where = type == 3 ? "hd = 1 or hd = 2" : type == 5 ? "1 = 1" : "service_type = " + type;
		JSONObject range = query("select min(chan_num) as min_chan_num, max(chan_num) as max_chan_num from srv_table where " + where).getJSONObject(0);
		if (range.isNull("min_chan_num")) {
			return null;
		}
		JSONObject cur = channel(currentDbId);
		return range.put("cur_chan_num", cur.getInt("chan_num")).put("cur_service_type", cur.getInt("service_type"));
	}

	public JSONArray epg(int srvDbId, int day) throws Exception {
		JSONArray rows = query("select db_id, db_srv_id, name, start_time as \"start\", end_time as \"end\", sub_flag, descr, ext_descr "
				+ "from epg where db_srv_id = ? and start_time >= ? and start_time < ? order by start_time",
				srvDbId, midnight(day), midnight(day + 1));
		return rows;
	}

	private static long midnight(int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTimeInMillis() / 1000;
	}

	public JSONArray satellites() throws Exception {
		return query("select db_id, sat_name from sat order by db_id");
	}

	/** Groups with tag = the channel is a member (false for all with -1). */
	public JSONArray groups(int srvDbId) throws Exception {
		return query("select db_id, name, exists(select 1 from grp_member m where m.grp_db_id = g.db_id and m.srv_db_id = ?) as tag "
				+ "from grp g order by db_id", srvDbId);
	}

	/** Adds the channel to the group (0) or takes it out when it was in (1). */
	public synchronized int toggleMember(int srvDbId, int grpDbId) throws Exception {
		if (update("delete from grp_member where srv_db_id = ? and grp_db_id = ?", srvDbId, grpDbId) > 0) {
			return 1;
		}
		update("insert into grp_member values (?, ?)", grpDbId, srvDbId);
		return 0;
	}

	/** {"db_id", "type": lock|skip|name|del, "value"} */
	public void modifyAttr(JSONObject attr) throws Exception {
		int dbId = attr.getInt("db_id");
		String type = attr.getString("type");
		int changed;
		if (type.equals("del")) {
			changed = update("delete from srv_table where db_id = ?", dbId);
			update("delete from grp_member where srv_db_id = ?", dbId);
		} else if (type.equals("name")) {
			changed = update("update srv_table set name = ? where db_id = ?", attr.getString("value"), dbId);
		} else if (type.equals("lock") || type.equals("skip")) {
			changed = update("update srv_table set " + type + " = ? where db_id = ?", Integer.parseInt(attr.getString("value")), dbId);
		} else {
			throw new IllegalArgumentException("unknown type " + type);
		}
		if (changed == 0) {
			throw new IllegalArgumentException("no channel " + dbId);
		}
	}

	/**
	 * {"src_chan_order", "goal_chan_order", "serviceType", "down"}: the channel at src takes the
	 * place of the one at goal and the others close up; numbers and orders are dealt out again.
	 */
	public synchronized void move(JSONObject move) throws Exception {
		JSONArray rows = query("select db_id, chan_num, chan_order from srv_table where service_type = ? order by chan_order",
				move.getInt("serviceType"));
		List<Integer> ids = new ArrayList<Integer>();
		List<Integer> nums = new ArrayList<Integer>();
		int src = -1;
		int goal = -1;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ids.add(row.getInt("db_id"));
			nums.add(row.getInt("chan_num"));
			src = row.getInt("chan_order") == move.getInt("src_chan_order") ? i : src;
			goal = row.getInt("chan_order") == move.getInt("goal_chan_order") ? i : goal;
		}
		if (src < 0 || goal < 0) {
			throw new IllegalArgumentException("no such channel order");
		}
		List<Integer> orders = new ArrayList<Integer>();
		for (int i = 0; i < rows.length(); i++) {
			orders.add(rows.getJSONObject(i).getInt("chan_order"));
		}
		java.util.Collections.sort(nums);
		ids.add(goal, ids.remove(src));
		for (int i = 0; i < ids.size(); i++) {
			update("update srv_table set chan_num = ?, chan_order = ? where db_id = ?", nums.get(i), orders.get(i), ids.get(i));
		}
	}

	public void close() {
		try {
			db.close();
		} catch (Exception e) {
		}
	}
}
