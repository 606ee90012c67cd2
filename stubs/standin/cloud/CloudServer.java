/*
 * Stand-in for the private cloud server that runs on the box (a server that can't be had). It
 * keeps users, sessions, folders, files and contact/SMS backups for real under the folder it is
 * given, and answers the requests the app sends: GET User/<Action>?ReqMsg=<JSON> (also POST
 * forms), POST Upload/Upfile (multipart) and GET /dir/<account>/<path> (with Range). Every user's
 * files lie in <root>/<account>/; the user "admin" (password "123456") exists from the start.
 * Run alone: main(root folder, port).
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServer {

	public static final String DIR_STANDER = "/cloud";
	private static final String[][] KINDS = {{}, {"jpg", "jpeg", "png", "gif", "bmp"},
		{"mp3", "wav", "aac", "ogg", "flac", "m4a", "wma"}, {"mp4", "avi", "mkv", "3gp", "mov", "wmv", "flv", "ts", "rmvb"},
		{"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"}};

	private final File root;
	private final File usersFile;
	private final JSONObject users;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	public CloudServer(File root) throws Exception {
		this.root = root;
		root.mkdirs();
		usersFile = new File(root, ".users.json");
		users = usersFile.exists() ? new JSONObject(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
		if (!users.has("admin")) {
			addUser("admin", "123456");
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("[cloud] serving " + root + " on port " + server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void addUser(String account, String pwd) throws Exception {
		users.put(account, pwd);
		new File(root, account).mkdirs();
		Files.write(usersFile.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
		System.out.println("[cloud] " + exchange.getRequestMethod() + " " + path);
		if (path.startsWith("/dir/")) {
			download(exchange, file(URLDecoder.decode(path.substring(5), "UTF-8")));
		} else if (path.equals("/Upload/Upfile")) {
			JSONObject reply = upload(exchange);
			send(exchange, 200, "application/json", reply.put("Msg", reply.getString("ErrorDesc")).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/User/")) {
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			if (params.containsKey("ReqMsg")) {
				JSONObject req = new JSONObject(params.get("ReqMsg"));
				for (java.util.Iterator<String> keys = req.keys(); keys.hasNext(); ) {
					String key = keys.next();
					params.put(key, req.getString(key));
				}
			}
			JSONObject reply;
			try {
				reply = user(path.substring(6), params);
			} catch (CloudException e) {
				reply = new JSONObject().put("Code", 1).put("ErrorDesc", e.getMessage());
			}
			send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes());
		}
	}

	private static class CloudException extends Exception {
		CloudException(String message) {
			super(message);
		}
	}

	private static JSONObject ok(String desc) throws Exception {
		return new JSONObject().put("Code", 0).put("ErrorDesc", desc);
	}

	private String account(Map<String, String> params) throws CloudException {
		String account = params.get("SessionID") == null ? null : sessions.get(params.get("SessionID"));
		if (account == null) {
			throw new CloudException("Please log in again");
		}
		return account;
	}

	private JSONObject userInfo(String account, String session) throws Exception {
		return new JSONObject().put("Account", account).put("Pwd", users.getString(account)).put("SessionID", session)
				.put("DirStander", DIR_STANDER).put("AvailaleSize", (double) (root.getUsableSpace() >> 20))
				.put("TotalSize", root.getTotalSpace() >> 20);
	}

	/** One account request at a time; downloads and uploads run beside them. */
	private synchronized JSONObject user(String action, Map<String, String> p) throws Exception {
		String account;
		switch (action) {
		case "Login":
		case "Register":
			if (action.equals("Register")) {
				if (p.get("Account").isEmpty() || users.has(p.get("Account"))) {
					throw new CloudException("This account already exists");
				}
				addUser(p.get("Account"), p.get("Pwd"));
			} else if (!p.get("Pwd").equals(users.optString(p.get("Account"), null))) {
				throw new CloudException("Wrong account or password");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, p.get("Account"));
			return ok(action.equals("Login") ? "Logged in" : "Registered").put("UserInfo", userInfo(p.get("Account"), session));
		case "Logout":
			account(p);
			sessions.remove(p.get("SessionID"));
			return ok("Logged out");
		case "GetUserList":
			admin(p);
			JSONArray list = new JSONArray();
			for (java.util.Iterator<String> names = users.keys(); names.hasNext(); ) {
				list.put(userInfo(names.next(), ""));
			}
			return ok("").put("UserListInfo", list);
		case "DeleteUser":
			admin(p);
			if (p.get("Account").equals("admin") || users.remove(p.get("Account")) == null) {
				throw new CloudException("This account can't be deleted");
			}
			sessions.values().removeAll(Arrays.asList(p.get("Account")));
			Files.write(usersFile.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
			return ok("Deleted");
		case "Moddify":
			account = account(p);
			if (!account.equals("admin") && !account.equals(p.get("Account")) || !users.has(p.get("Account")) || p.get("Pwd") == null) {
				throw new CloudException("The password can't be changed");
			}
			addUser(p.get("Account"), p.get("Pwd"));
			return ok("Password changed");
		case "GetFileList":
			return ok("").put("FileListInfo", list(account(p), p.get("ParentPath"), Integer.parseInt(p.get("OrderType"))));
		case "CreateFloder":
			File target = file(account(p) + "/" + p.get("ParentPath") + "/" + p.get("FolderName"));
			if (p.get("Action").equals("2")) {
				if (!delete(target)) {
					throw new CloudException("Can't delete " + p.get("FolderName"));
				}
				return ok("Deleted");
			}
			if (!target.mkdir()) {
				throw new CloudException("Can't create " + p.get("FolderName"));
			}
			return ok("Folder created");
		case "RenameFloder":
			account = account(p);
			File to = file(account + "/" + p.get("ParentPath") + "/" + p.get("NewFolderName"));
			if (to.exists() || !file(account + "/" + p.get("ParentPath") + "/" + p.get("FolderName")).renameTo(to)) {
				throw new CloudException("Can't rename " + p.get("FolderName"));
			}
			return ok("Renamed");
		case "PostContact":
		case "PostMsg":
			String text = p.get(action.equals("PostMsg") ? "MsgJson" : "ContactsJson");
			JSONArray records = text == null || text.equals("null") ? new JSONArray() : new JSONArray(text);
			Files.write(backup(account(p), action).toPath(), records.toString().getBytes(StandardCharsets.UTF_8));
			return ok("Backed up " + records.length());
		case "GetUserContact":
		case "GetUserMsg":
			File stored = backup(account(p), action.equals("GetUserMsg") ? "PostMsg" : "PostContact");
			JSONArray saved = stored.exists() ? new JSONArray(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
			return ok("").put(action.equals("GetUserMsg") ? "MsgInfoList" : "ContactListInfo", saved);
		default:
			throw new CloudException("Unknown request " + action);
		}
	}

	private void admin(Map<String, String> params) throws CloudException {
		if (!account(params).equals("admin")) {
			throw new CloudException("Only admin may do this");
		}
	}

	private File backup(String account, String kind) {
		File dir = new File(root, ".backup");
		dir.mkdirs();
		return new File(dir, account + "-" + kind + ".json");
	}

	/** A file below the root, by a path relative to it; ".." is refused. */
	private File file(String relative) throws CloudException {
		if (Arrays.asList(relative.split("/")).contains("..")) {
			throw new CloudException("Bad path");
		}
		return new File(root, relative);
	}

	private JSONArray list(String account, String parentPath, int orderType) throws Exception {
		File[] files = file(account + "/" + parentPath).listFiles();
		if (files == null) {
			throw new CloudException("No such folder");
		}
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
		JSONArray list = new JSONArray();
		for (File f : files) {
			int type = f.isDirectory() ? -1 : kind(f.getName());
			if (type == -1 || orderType == 0 || orderType == type) {
				String parent = parentPath.isEmpty() ? "" : parentPath + "/";
				list.put(new JSONObject().put("ID", list.length() + 1).put("Type", type).put("FileName", f.getName())
						.put("FilePath", DIR_STANDER + "/" + account + "/" + parent + f.getName()).put("ParentPath", parentPath)
						.put("FileSize", f.isDirectory() ? 0 : f.length()).put("FileModTime", f.lastModified()));
			}
		}
		return list;
	}

	private static int kind(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		for (int i = 1; i < KINDS.length; i++) {
			if (Arrays.asList(KINDS[i]).contains(ext)) {
				return i;
			}
		}
		return 0;
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return f.delete();
	}

	private void download(HttpExchange exchange, File f) throws IOException {
		if (!f.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes());
			return;
		}
		long start = 0;
		long end = f.length() - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0]);
			end = bounds[1].isEmpty() ? end : Math.min(end, Long.parseLong(bounds[1]));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + f.length());
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			for (long left = end - start + 1; left > 0; ) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	/** multipart/form-data with SessionID, ParentPath and the file in "data". */
	private JSONObject upload(HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] data = null;
		for (int at = indexOf(body, boundary, 0); at >= 0; ) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), at);
			int next = indexOf(body, boundary, at + boundary.length);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = between(head, "name=\"");
			if (head.contains("filename=\"")) {
				fileName = between(head, "filename=\"");
				data = content;
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		String account;
		try {
			account = account(fields);
			if (fileName == null || fileName.isEmpty() || fileName.contains("/")) {
				throw new CloudException("No file");
			}
			File dir = file(account + "/" + fields.get("ParentPath"));
			if (!dir.isDirectory()) {
				throw new CloudException("No such folder");
			}
			try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
				out.write(data);
			}
		} catch (CloudException e) {
			return new JSONObject().put("Code", 1).put("ErrorDesc", e.getMessage());
		}
		return ok("Uploaded " + fileName);
	}

	private static String between(String text, String start) {
		int i = text.indexOf(start);
		return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	public static void main(String[] args) throws Exception {
		new CloudServer(new File(args.length > 0 ? args[0] : "target/cloud")).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
	}
}
