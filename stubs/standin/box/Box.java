/*
 * Stand-in for the TV set-top box (a device, not rebuilt). A jUPnP device offering
 * urn:schemas-upnp-org:service:MessageInterface:1 with every action the app's RcAction calls and
 * the five evented variables it listens to. Channels, EPG, groups and satellites live in an
 * embedded H2 database (see BoxData); GetChannelList runs the SQL text it receives against
 * srv_table. It has a stream port, a mouse UDP port and the sensor UDP port 33446, and it records
 * and prints what it receives. Beside it the box publishes a MediaRenderer (AVTransport and
 * RenderingControl) that keeps the URI, play state, volume and mute it is sent.
 * It also runs the private cloud server (standin.cloud.CloudServer) on port 8080, as the box does.
 * It runs inside the app's process (tests and AppStart start it); setEvent changes an evented
 * variable while it runs.
 */
package standin.box;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.action.ActionExecutor;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.ActionArgument;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.model.meta.StateVariableEventDetails;
import org.jupnp.model.meta.StateVariableTypeDetails;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.types.Datatype;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

import standin.cloud.CloudServer;

/**
 * Every action of both published devices reaches execute, which records a line, lets answer fill
 * the outputs from BoxData or the renderer fields, and after a channel edit resyncs favor and
 * fires ChannelDataUpdate; any exception becomes an ACTION_FAILED failure. start must run before
 * setEvent and stop, because manager and the sockets are set only there.
 */
public class Box implements ActionExecutor {

	public static final int SENSOR_PORT = 33446;
	public static final String LOCK_PWD = "1234";
	/** The actions that change the channel tables; each raises ChannelDataUpdate with a new value. */
	private static final List<String> CHANNEL_EDITS = Arrays.asList("ModifyChanAttr", "ModifyChanNum",
			"AddChanGroupMember", "DelChanGroupMember", "ModifyChanGroupName");
	public static final String[] EVENTED = {"AppUpdate", "ChannelDataUpdate", "DvbServiceReset", "Errcode", "DvbScanStatusUpdate"};

	/** name, then "in:" or "out:" arguments as NAME/TYPE, TYPE one of i4, boolean, string, bin.base64. */
	private static final String[] ACTIONS = {
		"GetDvbModuleValue out:HasDvbModule/boolean",
		"SendText in:Text/string in:From/string",
		"SendKeyCode in:KeyCode/i4 in:From/string",
		"GetMousePort out:MousePort/i4",
		"GetStreamPort out:StreamPort/i4",
		"GetStreamResource in:DbSrvId/i4 out:ErrorCode/i4",
		"IsConnUpnp",
		"GetScreenShot out:RetBytes/bin.base64",
		"GetAppList out:RetBytes/bin.base64",
		"GetAppIcon in:PackageName/string out:RetBytes/bin.base64",
		"UninstallApp in:PackageName/string out:UnistallTag/i4",
		"ForcestopApp in:PackageName/string out:ForcestopTag/i4",
		"GetChannelList in:ChanListSQLInput/string out:RetBytes/bin.base64",
		"GetEPGList in:EPGSrvInput/i4 in:EPGDayInput/i4 out:RetBytes/bin.base64",
		"GetSatList out:RetBytes/bin.base64",
		"GetChanNumDetail in:ServiceType/i4 out:RetBytes/bin.base64",
		"GetSATTime out:SATTime/string",
		"GetCurPlayInfo out:RetBytes/bin.base64",
		"GetChanGroupInfo out:RetBytes/bin.base64",
		"GetChanGroupInfoAndTag in:DbSrvId/i4 out:RetBytes/bin.base64",
		"AddChanGroupMember in:DbSrvId/i4 in:DbGrpId/i4 out:RetFlag/i4",
		"DelChanGroupMember in:DbSrvId/i4 in:DbGrpId/i4",
		"ModifyChanGroupName in:DbId/i4 in:ModifyChanGroupName/string",
		"GetChanGroupMember in:DbId/i4 out:RetBytes/bin.base64",
		"RunApp in:PackageName/string in:ClassName/string",
		"RunChan in:ServiceType/i4 in:DbId/i4",
		"CheckLockPWD in:LockPWD/string out:PWDVerify/boolean",
		"ModifyChanAttr in:ModifyChanAttr/bin.base64",
		"ModifyChanNum in:ModifyChanNum/bin.base64",
		"ModifyEpgRec in:DbId/i4 in:SubFlag/i4",
		"GetGSensorValue out:GSValue/boolean",
		"SetGSensorValue in:GSValue/boolean",
	};
	/**
	 * Declares only part of UPnP AVTransport:1, and each query has one output, while the standard
	 * GetTransportInfo also returns CurrentTransportStatus and CurrentSpeed, GetPositionInfo
	 * returns track and absolute-time fields, and GetMediaInfo returns the current URI among
	 * others.
	 */
	private static final String[] AV_TRANSPORT = {
		"SetAVTransportURI in:InstanceID/ui4 in:CurrentURI/string in:CurrentURIMetaData/string",
		"Play in:InstanceID/ui4 in:Speed/string",
		"Pause in:InstanceID/ui4",
		"Stop in:InstanceID/ui4",
		"Next in:InstanceID/ui4",
		"Previous in:InstanceID/ui4",
		"Seek in:InstanceID/ui4 in:Unit/string in:Target/string",
		"GetTransportInfo in:InstanceID/ui4 out:CurrentTransportState/string",
		"GetPositionInfo in:InstanceID/ui4 out:RelTime/string",
		"GetMediaInfo in:InstanceID/ui4 out:MediaDuration/string",
	};
	/**
	 * Only the volume and mute actions; standard RenderingControl:1 also requires ListPresets and
	 * SelectPreset.
	 */
	private static final String[] RENDERING_CONTROL = {
		"GetVolume in:InstanceID/ui4 in:Channel/string out:CurrentVolume/ui2",
		"SetVolume in:InstanceID/ui4 in:Channel/string in:DesiredVolume/ui2",
		"GetMute in:InstanceID/ui4 in:Channel/string out:CurrentMute/boolean",
		"SetMute in:InstanceID/ui4 in:Channel/string in:DesiredMute/boolean",
	};
	private static final byte[] NOTHING = {0};

	public final BoxData data;
	private final String friendlyName;
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> events = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, JSONObject> apps = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	private volatile boolean dvbModule = true;
	private volatile boolean gSensor = false;
	/** The renderer's state: what it plays, whether it plays, its volume and mute. */
	private volatile String rendererUri = "";
	private volatile String transportState = "NO_MEDIA_PRESENT";
	private volatile int volume = 50;
	private volatile boolean mute;
	private UpnpService upnpService;
	private DefaultServiceManager<Box> manager;
	private DatagramSocket mouseSocket;
	private DatagramSocket sensorSocket;
	private ServerSocket streamSocket;
	private CloudServer cloud;
	private final File cloudRoot;

	public Box(String friendlyName) throws Exception {
		this(friendlyName, Files.createTempDirectory("box-cloud").toFile());
	}

	public Box(String friendlyName, File cloudRoot) throws Exception {
		this.friendlyName = friendlyName;
		this.cloudRoot = cloudRoot;
		data = new BoxData();
		for (String name : EVENTED) {
			events.put(name, "");
		}
		// flag true: a system app, which can't be uninstalled; the others are user-installed
		String[][] appList = {{"Browser", "com.box.browser", "true"}, {"Media Center", "com.box.media", "false"},
				{"Weather", "com.box.weather", "false"}, {"Settings", "com.box.settings", "true"}};
		for (String[] app : appList) {
			apps.put(app[1], new JSONObject().put("title", app[0]).put("pkgname", app[1])
					.put("actname", app[1] + ".MainActivity").put("running", false)
					.put("flag", Boolean.parseBoolean(app[2])));
		}
	}

	public void start() throws Exception {
		mouseSocket = new DatagramSocket(0);
		sensorSocket = new DatagramSocket(SENSOR_PORT);
		streamSocket = new ServerSocket(0);
		receive(mouseSocket, "Mouse");
		receive(sensorSocket, "Sensor");
		serveStream();
		cloud = new CloudServer(cloudRoot);
		cloud.start(8080);
		upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
		upnpService.startup();
		upnpService.getRegistry().addDevice(createDevice());
		upnpService.getRegistry().addDevice(createRenderer());
	}

	public void stop() {
		upnpService.shutdown();
		cloud.stop();
		mouseSocket.close();
		sensorSocket.close();
		try {
			streamSocket.close();
		} catch (Exception e) {
		}
		data.close();
	}

	/** Changes an evented variable; subscribers get a GENA event. */
	public void setEvent(String name, String value) {
		events.put(name, value);
		manager.getPropertyChangeSupport().firePropertyChange(name, null, value);
	}

	public void setDvbModule(boolean on) {
		dvbModule = on;
	}

	/** Everything received so far, one line each, e.g. "SendKeyCode 17 @@". */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The first received line starting with prefix, waiting up to timeoutMs; null if none came. */
	public String await(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			for (String line : received()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	public boolean hasApp(String pkgname) {
		return apps.containsKey(pkgname);
	}

	private void record(String line) {
		received.add(line);
		System.out.println("[box] " + line);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private LocalDevice createDevice() throws Exception {
		LocalService<Box> service = service("MessageInterface", ACTIONS, EVENTED);
		manager = (DefaultServiceManager<Box>) service.getManager();
		return new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(friendlyName.getBytes()))),
				new UDADeviceType("SetTopBox", 1), new DeviceDetails(friendlyName), service);
	}

	/** The box's media renderer, which plays what DLNA controllers send it. */
	private LocalDevice createRenderer() throws Exception {
		String name = friendlyName + " player";
		// Both renderer services have no evented variables, so, unlike a standard AVTransport or
		// RenderingControl, which event LastChange, subscribers hear of no state change.
		return new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(name.getBytes()))),
				new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name),
				new LocalService[] {service("AVTransport", AV_TRANSPORT, new String[0]), service("RenderingControl", RENDERING_CONTROL, new String[0])});
	}

	/**
	 * A service of the given type whose actions all run through execute(); its evented variables
	 * are read from events.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private LocalService<Box> service(String type, String[] actionSpecs, String[] evented) throws Exception {
		Map<String, StateVariable> variables = new LinkedHashMap<String, StateVariable>();
		Map<Action, ActionExecutor> actions = new LinkedHashMap<Action, ActionExecutor>();
		for (String spec : actionSpecs) {
			String[] parts = spec.split(" ");
			List<ActionArgument> arguments = new ArrayList<ActionArgument>();
			for (int i = 1; i < parts.length; i++) {
				String[] arg = parts[i].substring(parts[i].indexOf(':') + 1).split("/");
				// Each argument gets its own A_ARG_TYPE_ variable except the two volume ones,
				// which share Volume; a standard renderer relates arguments such as
				// CurrentTransportState or CurrentMute to TransportState and Mute instead.
				String variable = arg[0].equals("CurrentVolume") || arg[0].equals("DesiredVolume") ? "Volume" : "A_ARG_TYPE_" + arg[0];
				variables.put(variable, new StateVariable(variable, new StateVariableTypeDetails(
						Datatype.Builtin.getByDescriptorName(arg[1]).getDatatype(), null, null,
						variable.equals("Volume") ? new StateVariableAllowedValueRange(0, 100) : null), new StateVariableEventDetails(false)));
				arguments.add(new ActionArgument(arg[0], variable, parts[i].startsWith("in:")
						? ActionArgument.Direction.IN : ActionArgument.Direction.OUT));
			}
			actions.put(new Action(parts[0], arguments.toArray(new ActionArgument[0])), this);
		}
		for (String name : evented) {
			variables.put(name, new StateVariable(name, new StateVariableTypeDetails(Datatype.Builtin.STRING.getDatatype()),
					new StateVariableEventDetails(true)));
		}
		Map<StateVariable, StateVariableAccessor> accessors = new LinkedHashMap<StateVariable, StateVariableAccessor>();
		for (final StateVariable variable : variables.values()) {
			accessors.put(variable, new StateVariableAccessor() {
				public Class<?> getReturnType() {
					return String.class;
				}

				public Object read(Object serviceImpl) {
					return events.get(variable.getName());
				}
			});
		}
		LocalService<Box> service = new LocalService<Box>(new UDAServiceType(type, 1),
				new UDAServiceId(type), actions, accessors, Collections.<Class>emptySet(), false);
		service.setManager(new DefaultServiceManager<Box>(service, null) {
			@Override
			protected Box createServiceInstance() {
				return Box.this;
			}
		});
		return service;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void execute(ActionInvocation<LocalService> invocation) {
		String name = invocation.getAction().getName();
		StringBuilder line = new StringBuilder(name);
		for (Object value : invocation.getInput()) {
			Object v = ((org.jupnp.model.action.ActionArgumentValue) value).getValue();
			line.append(' ').append(v instanceof byte[] ? new String((byte[]) v) : v);
		}
		record(line.toString());
		try {
			answer(name, invocation);
			if (CHANNEL_EDITS.contains(name)) {
				data.syncFavor();
				setEvent("ChannelDataUpdate", String.valueOf(System.nanoTime()));
			}
		} catch (Exception e) {
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, name + ": " + e.getMessage()));
		}
	}

	private Object in(ActionInvocation<?> invocation, String name) {
		return invocation.getInput(name).getValue();
	}

	private int inInt(ActionInvocation<?> invocation, String name) {
		return (Integer) in(invocation, name);
	}

	private void answer(String name, ActionInvocation<?> inv) throws Exception {
		switch (name) {
		case "GetDvbModuleValue": inv.setOutput("HasDvbModule", dvbModule); break;
		case "GetMousePort": inv.setOutput("MousePort", mouseSocket.getLocalPort()); break;
		case "GetStreamPort": inv.setOutput("StreamPort", streamSocket.getLocalPort()); break;
		case "GetStreamResource": inv.setOutput("ErrorCode", data.channel(inInt(inv, "DbSrvId")) != null ? 0 : -1); break;
		case "GetScreenShot": inv.setOutput("RetBytes", png(320, 180, 0x204080 + data.currentDbId() * 0x0a0a00)); break;
		case "GetAppList": inv.setOutput("RetBytes", bytes(new JSONObject().put("apps", new JSONArray(apps.values())))); break;
		case "GetAppIcon": inv.setOutput("RetBytes", png(48, 48, in(inv, "PackageName").hashCode() & 0xffffff)); break;
		case "UninstallApp": inv.setOutput("UnistallTag", apps.remove(in(inv, "PackageName")) != null ? 0 : 1); break;
		case "ForcestopApp": inv.setOutput("ForcestopTag", setRunning((String) in(inv, "PackageName"), false) ? 0 : 1); break;
		case "RunApp": setRunning((String) in(inv, "PackageName"), true); break;
		case "GetChannelList": inv.setOutput("RetBytes", orNothing("channel", data.query((String) in(inv, "ChanListSQLInput")), true)); break;
		case "GetEPGList": inv.setOutput("RetBytes", orNothing("epgArr", data.epg(inInt(inv, "EPGSrvInput"), inInt(inv, "EPGDayInput")), false)); break;
		case "GetSatList": inv.setOutput("RetBytes", bytes(new JSONObject().put("satellite", data.satellites().toString()))); break;
		case "GetChanNumDetail": inv.setOutput("RetBytes", orNothing(data.chanNumDetail(inInt(inv, "ServiceType")))); break;
		case "GetSATTime": inv.setOutput("SATTime", String.valueOf(System.currentTimeMillis() / 1000)); break;
		case "GetCurPlayInfo": inv.setOutput("RetBytes", orNothing(data.channel(data.currentDbId()))); break;
		case "GetChanGroupInfo": inv.setOutput("RetBytes", bytes(new JSONObject().put("groupinfo", data.groups(-1).toString()))); break;
		case "GetChanGroupInfoAndTag": inv.setOutput("RetBytes", bytes(new JSONObject().put("groupinfo", data.groups(inInt(inv, "DbSrvId")).toString()))); break;
		case "AddChanGroupMember": inv.setOutput("RetFlag", data.toggleMember(inInt(inv, "DbSrvId"), inInt(inv, "DbGrpId"))); break;
		case "DelChanGroupMember": data.update("delete from grp_member where srv_db_id = ? and grp_db_id = ?", inInt(inv, "DbSrvId"), inInt(inv, "DbGrpId")); break;
		case "ModifyChanGroupName": data.update("update grp set name = ? where db_id = ?", in(inv, "ModifyChanGroupName"), inInt(inv, "DbId")); break;
		case "GetChanGroupMember": inv.setOutput("RetBytes", bytes(new JSONObject().put("groupmember", data.query(
				"select s.* from srv_table s join grp_member m on m.srv_db_id = s.db_id where m.grp_db_id = " + inInt(inv, "DbId") + " order by s.chan_num").toString()))); break;
		case "RunChan": data.setCurrent(inInt(inv, "DbId")); break;
		case "CheckLockPWD": inv.setOutput("PWDVerify", LOCK_PWD.equals(in(inv, "LockPWD"))); break;
		case "ModifyChanAttr": data.modifyAttr(new JSONObject(new String((byte[]) in(inv, "ModifyChanAttr")))); break;
		case "ModifyChanNum": data.move(new JSONObject(new String((byte[]) in(inv, "ModifyChanNum")))); break;
		case "ModifyEpgRec":
			if (data.update("update epg set sub_flag = ? where db_id = ?", inInt(inv, "SubFlag"), inInt(inv, "DbId")) == 0) {
				throw new IllegalArgumentException("no such event");
			}
			break;
		case "GetGSensorValue": inv.setOutput("GSValue", gSensor); break;
		case "SetAVTransportURI": rendererUri = (String) in(inv, "CurrentURI"); transportState = "STOPPED"; break;
		// Speed is ignored, and Play with no URI quietly keeps the state, where AVTransport
		// answers with a transition error.
		case "Play": transportState = rendererUri.isEmpty() ? transportState : "PLAYING"; break;
		case "Pause": transportState = "PAUSED_PLAYBACK"; break;
		case "Stop": transportState = "STOPPED"; break;
		case "GetTransportInfo": inv.setOutput("CurrentTransportState", transportState); break;
		// Always zero here, unlike a real renderer, which reports the playing track's times.
		case "GetPositionInfo": inv.setOutput("RelTime", "00:00:00"); break;
		case "GetMediaInfo": inv.setOutput("MediaDuration", "00:00:00"); break;
		// InstanceID and Channel are ignored, so one volume serves all, while the standard keeps
		// one per channel such as Master.
		case "GetVolume": inv.setOutput("CurrentVolume", new UnsignedIntegerTwoBytes(volume)); break;
		case "SetVolume": volume = ((UnsignedIntegerTwoBytes) in(inv, "DesiredVolume")).getValue().intValue(); break;
		case "GetMute": inv.setOutput("CurrentMute", mute); break;
		case "SetMute": mute = (Boolean) in(inv, "DesiredMute"); break;
		case "SetGSensorValue": gSensor = (Boolean) in(inv, "GSValue"); break;
		// Actions with no case, among them Next, Previous, Seek and SendKeyCode, are only recorded
		// by execute; Seek moves nothing, though AVTransport defines it to change the playing
		// position.
		default: break;
		}
	}

	private boolean setRunning(String pkgname, boolean running) throws Exception {
		JSONObject app = apps.get(pkgname);
		if (app != null) {
			app.put("running", running);
		}
		return app != null;
	}

	/** One zero byte for no rows; else {key: rows}, the rows as JSON text when asText. */
	private static byte[] orNothing(String key, JSONArray rows, boolean asText) throws Exception {
		return rows.length() == 0 ? NOTHING : bytes(new JSONObject().put(key, asText ? rows.toString() : rows));
	}

	/** One zero byte for nothing; else the object. */
	private static byte[] orNothing(JSONObject json) {
		return json == null ? NOTHING : bytes(json);
	}

	private static byte[] bytes(JSONObject json) {
		return json.toString().getBytes();
	}

	private void receive(final DatagramSocket socket, final String what) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[64];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						StringBuilder line = new StringBuilder(what);
						for (int i = 0; i < packet.getLength(); i++) {
							line.append(String.format(" %02x", buf[i]));
						}
						record(line.toString());
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "box-" + what);
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers every stream request with a few empty MPEG-TS packets. */
	private void serveStream() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!streamSocket.isClosed()) {
					try (Socket client = streamSocket.accept()) {
						String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
						record("Stream " + request);
						byte[] ts = new byte[188 * 64];
						for (int i = 0; i < ts.length; i += 188) {
							ts[i] = 0x47;
							ts[i + 1] = 0x1f;
							ts[i + 2] = (byte) 0xff;
							ts[i + 3] = 0x10;
						}
						OutputStream out = client.getOutputStream();
						out.write(("HTTP/1.0 200 OK\r\nContent-Type: video/mp2t\r\nContent-Length: " + ts.length + "\r\n\r\n").getBytes());
						out.write(ts);
					} catch (Exception e) {
						if (streamSocket.isClosed()) {
							return;
						}
					}
				}
			}
		}, "box-stream");
		thread.setDaemon(true);
		thread.start();
	}

	/** A PNG of one colour. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		byte[] raw = new byte[height * (width * 3 + 1)];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = y * (width * 3 + 1) + 1 + x * 3;
				raw[p] = (byte) (rgb >> 16);
				raw[p + 1] = (byte) (rgb >> 8);
				raw[p + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(body);
		out.write(new byte[] {(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
		out.write(type.getBytes());
		out.write(body);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
