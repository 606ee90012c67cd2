/*
 * Implements IController by turning each command into one UPnP action on the device's AVTransport
 * or RenderingControl service. invoke() fetches the control point from AppDelegate, finds the
 * service and action, and sets InstanceID 0 plus alternating name/value inputs. It then runs the
 * action on the calling thread; output() reads one named output as a string. Commands report
 * whether the action succeeded, getters return null or -1 when it failed, and volume bounds come
 * from the Volume state variable's allowed range.
 */
package com.drabenex.android.mediaController.engine;

import com.drabenex.android.mediaController.inter.IController;
import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.remoteClient.util.AppDelegate;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Drives a renderer (its AVTransport and RenderingControl, instance 0) through the DLNA control
 * point; every call waits for the renderer's answer.
 */
public class MultiPointController implements IController {
	private static final String AV_TRANSPORT = "AVTransport";
	private static final String RENDERING_CONTROL = "RenderingControl";

	/**
	 * Runs an action with InstanceID 0 and the given name/value pairs; null when it failed.
	 */
	private ActionInvocation<?> invoke(Device device, String serviceType, String actionName, Object... args) {
		ControlPoint cp = AppDelegate.getInstance().getControlPoint();
		Service<?, ?> service = device.getDevice().findService(new UDAServiceType(serviceType));
		Action<?> action = service == null ? null : service.getAction(actionName);
		// Nothing is sent when no control point is running or the device lacks the service or
		// action.
		if (cp == null || action == null) {
			return null;
		}
		ActionInvocation<?> invocation = new ActionInvocation(action);
		invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		// Arguments alternate name and value, so ("Channel", "Master", "DesiredVolume", v) sets
		// two inputs; an odd count throws on args[i + 1].
		for (int i = 0; i < args.length; i += 2) {
			invocation.setInput((String) args[i], args[i + 1]);
		}
		new ActionCallback.Default(invocation, cp.getUpnpService().getControlPoint()).run();
		// An error response or transport failure maps to null, so each caller tests a single
		// value.
		return invocation.getFailure() == null ? invocation : null;
	}

	private String output(ActionInvocation<?> invocation, String name) {
		// A null invocation or a missing output both give null.
		return invocation == null || invocation.getOutput(name) == null ? null : invocation.getOutput(name).toString();
	}

	@Override
	public boolean play(Device device, MediaItem item) {
		// Sets the URI with empty metadata, then sends Play at speed "1" only if that succeeded;
		// false if either step fails.
		return invoke(device, AV_TRANSPORT, "SetAVTransportURI", "CurrentURI", item.getRes(), "CurrentURIMetaData", "") != null
				&& goon(device, "1");
	}

	@Override
	public boolean stop(Device device) {
		return invoke(device, AV_TRANSPORT, "Stop") != null;
	}

	@Override
	public boolean pause(Device device) {
		return invoke(device, AV_TRANSPORT, "Pause") != null;
	}

	@Override
	public boolean next(Device device) {
		return invoke(device, AV_TRANSPORT, "Next") != null;
	}

	@Override
	public boolean previous(Device device) {
		return invoke(device, AV_TRANSPORT, "Previous") != null;
	}

	/** Plays on at the given speed. */
	@Override
	public boolean goon(Device device, String info) {
		return invoke(device, AV_TRANSPORT, "Play", "Speed", info) != null;
	}

	@Override
	public int getVolume(Device device) {
		String volume = output(invoke(device, RENDERING_CONTROL, "GetVolume", "Channel", "Master"), "CurrentVolume");
		// -1 marks a failed or empty answer.
		return volume == null ? -1 : Integer.parseInt(volume);
	}

	@Override
	public boolean setVolume(Device device, int volume) {
		return invoke(device, RENDERING_CONTROL, "SetVolume", "Channel", "Master",
				"DesiredVolume", new UnsignedIntegerTwoBytes(volume)) != null;
	}

	private StateVariableAllowedValueRange volumeRange(Device device) {
		Service<?, ?> service = device.getDevice().findService(new UDAServiceType(RENDERING_CONTROL));
		// null when the service or its Volume variable is missing, or when no allowed range is
		// declared.
		return service == null || service.getStateVariable("Volume") == null ? null
				: service.getStateVariable("Volume").getTypeDetails().getAllowedValueRange();
	}

	@Override
	public int getMinVolumeValue(Device device) {
		StateVariableAllowedValueRange range = volumeRange(device);
		// 0 is the lower bound when the renderer declares no range.
		return range == null ? 0 : (int) range.getMinimum();
	}

	@Override
	public int getMaxVolumeValue(Device device) {
		StateVariableAllowedValueRange range = volumeRange(device);
		// 100 is the upper bound when the renderer declares no range.
		return range == null ? 100 : (int) range.getMaximum();
	}

	@Override
	public String getTransportState(Device device) {
		return output(invoke(device, AV_TRANSPORT, "GetTransportInfo"), "CurrentTransportState");
	}

	@Override
	public String getPositionInfo(Device device) {
		return output(invoke(device, AV_TRANSPORT, "GetPositionInfo"), "RelTime");
	}

	@Override
	public String getMediaDuration(Device device) {
		return output(invoke(device, AV_TRANSPORT, "GetMediaInfo"), "MediaDuration");
	}

	@Override
	public boolean seek(Device device, String time) {
		// A REL_TIME seek: the target is a position relative to the current track.
		return invoke(device, AV_TRANSPORT, "Seek", "Unit", "REL_TIME", "Target", time) != null;
	}

	@Override
	public String getMute(Device device) {
		String mute = output(invoke(device, RENDERING_CONTROL, "GetMute", "Channel", "Master"), "CurrentMute");
		// Normalises the answer: "true" in any case or "1" become "1", anything else "0".
		return mute == null ? null : Boolean.parseBoolean(mute) || mute.equals("1") ? "1" : "0";
	}

	@Override
	public boolean setMute(Device device, String mute) {
		// Only the string "1" is sent as true; any other string mutes off.
		return invoke(device, RENDERING_CONTROL, "SetMute", "Channel", "Master", "DesiredMute", mute.equals("1")) != null;
	}
}
