/*
 * Declares the controls for a UPnP media device: playback, volume, mute, seek and status queries,
 * each taking the target Device first.
 */
package com.drabenex.android.mediaController.inter;

import com.drabenex.android.mediaplayer.upnp.MediaItem;

import org.cybergarage.upnp.Device;

public interface IController {
    //device为需要操作的设备
    boolean play(Device device, MediaItem item);
    boolean stop(Device device);
    boolean pause(Device device);
    boolean next(Device device);
    boolean previous(Device device);
    boolean goon(Device device, String info);
    /**
     * Volume levels are ints, and the device's own bounds come from getMinVolumeValue and
     * getMaxVolumeValue.
     */
    int getVolume(Device device);
    boolean setVolume(Device device, int volume);
    int getMinVolumeValue(Device device);
    int getMaxVolumeValue(Device device);
    String getTransportState(Device device);
    String getPositionInfo(Device device);
    String getMediaDuration(Device device);
    /**
     * The seek target is passed as a string, as are the mute flag and the goon info.
     */
    boolean seek(Device device, String time);
    String getMute(Device device);
    boolean setMute(Device device, String mute);
}
