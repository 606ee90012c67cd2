/*
 * Collects the result listeners for the remote-control actions, with one nested interface per
 * action. Most pair a success method that carries the returned data with a failure method that
 * takes no arguments; three add a third notice and two have a single method. MainListAdapter shows
 * the usage: it implements GetDvbModuleValueCallback, registers itself with RcAction.setCallback
 * and then sends the request, so the reply arrives on that implementer.
 */
package com.drabenex.android.remoteClient.callback;

import com.drabenex.android.remoteClient.struct.AppInfo;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.struct.SatInfo;

import java.util.ArrayList;

public interface RcActionCallback {

    public interface IsConnUpnpCallback {

        public void is_conn_success();

        public void is_conn_failed();
    }

    /**
     * get_channum_success hands over four counts, named env, remote, tv and radio, in that order.
     */
    public interface GetChanNumCallback {

        public void get_channum_success(int env, int remote, int tv, int radio);

        public void get_channum_failed();
    }

    /**
     * get_chanlist_updatefinish is a notice separate from success, so list data and the finished
     * signal come through different methods.
     */
    public interface GetChanListCallback {

        public void get_chanlist_success(ArrayList<ChanInfo> list);

        public void get_chanlist_failed();

        public void get_chanlist_updatefinish();
    }

    public interface GetCurPlayInfoCallback {

        public void get_cur_playinfo_success(ChanInfo info);

        public void get_cur_playinfo_failed();
    }

    public interface GetSatListCallback {

        public void get_satlist_success(ArrayList<SatInfo> list);

        public void get_satlist_failed();
    }

    /**
     * Like the channel list, the EPG list has its own update-finished notice besides success and
     * failure.
     */
    public interface GetEPGListCallback {

        public void get_epglist_success(ArrayList<EPGInfo> list);

        public void get_epglist_failed();

        public void get_epglist_updatefinish();
    }

    public interface GetSATTimeCallback {

        public void get_sattime_success(long time);

        public void get_sattime_failed();
    }

    public interface GetGroupInfoCallback {

        public void get_grouplist_success(ArrayList<FavInfo> list);

        public void get_grouplist_failed();
    }

    /**
     * A successful screenshot delivers raw bytes, which the implementer must decode.
     */
    public interface ScreenShotCallback {

        public void screenshot_success(byte[] data);

        public void screenshot_failed();
    }

    /**
     * get_applist_onUpToDate is a third outcome next to success and failure.
     */
    public interface GetAppListCallback {

        public void get_applist_success(ArrayList<AppInfo> list);

        public void get_applist_failed();

        public void get_applist_onUpToDate();
    }

    /**
     * Only failure is reported; a successful run has no callback here.
     */
    public interface RunChanCallback {
        public void run_chan_failed();
    }

    /**
     * The success method carries an int index with the result.
     */
    public interface AddChanGroupMemberCallback {
        public void add_chan_group_name_failed();

        public void add_chan_group_name_success(int index);
    }

    public interface DelChanGroupMemberCallback {
        public void del_chan_group_name_failed();

        public void del_chan_group_name_success();
    }

    public interface ModifyChanInfoCallback {
        public void modify_chaninfo_success();

        public void modify_chaninfo_failed();
    }

    public interface GetGSensorCallback {
        public void get_gs_success(boolean value);

        public void get_gs_failed();
    }

    public interface SetGSensorCallback {
        public void set_gs_success();

        public void set_gs_failed();
    }

    public interface SendTextCallback {
        public void send_text_success();

        public void send_text_failed();
    }

    public interface GetChanGroupMemberCallback {

        public void get_chan_group_member_success(ArrayList<ChanInfo> list);

        public void get_chan_group_member_failed();
    }

    public interface ForcestopAppCallback {
        public void forcestop_app_success();

        public void forcestop_app_failed();
    }

    public interface UnistallAppCallback {
        public void uninstall_app_success();

        public void uninstall_app_failed();
    }

    public interface RunAppCallback {
        public void run_app_success();

        public void run_app_failed();
    }

    public interface ModifyChanGroupNameCallback {
        public void modify_chan_group_name_success();

        public void modify_chan_group_name_failed();
    }

    public interface ModifyEpgRecCallback {
        public void modify_epgrec_success();

        public void modify_epgrec_failed();
    }

    public interface SendKeycodeCallback {
        public void send_keycode_success();

        public void send_keycode_failed();
    }

    /**
     * The failure method carries an int error code, unlike most failure methods here.
     */
    public interface GetStreamResourceCallback {
        public void get_stream_resource_success();

        public void get_stream_resource_failed(int errorCode);
    }

    public interface GetStreamPortCallback {
        public void get_streamport_success(int streamPort);

        public void get_streamport_failed();
    }
    
    public interface GetMousePortCallback {
        public void get_mouseport_success(int mousePort);

        public void get_mouseport_failed();
    }

    /**
     * Only success is reported; this interface has no failure method.
     */
    public interface CheckLockPWDCallback {

        public void check_lock_pwd_success();

    }

    /**
     * The boolean tells whether a DVB module is present; MainListAdapter uses it to open or block
     * its dtv entry.
     */
    public interface GetDvbModuleValueCallback {

        public void get_dvbmodule_value_success(boolean dvbvalue);

        public void get_dvbmodule_value_failed();
    }
    
    public interface MoveChannelCallback {

        public void onMoveChannelSuccess();

        public void onMoveChannelFailed();
    }
}
