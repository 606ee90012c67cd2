/*
 * Groups listener interfaces for channel changes, stream zapping, player installation, and
 * confirmation of updates, deletions and renames. An implementer receives the values named in each
 * method.
 */
package com.drabenex.android.remoteClient.callback;

import com.drabenex.android.remoteClient.struct.ChanInfo;

import java.util.ArrayList;

public class NesTVCallback{

	public interface ChanInfoListener{
		/**
		 * Passes the current channel together with the whole channel list.
		 */
		public void onChange(ChanInfo curInfo,ArrayList<ChanInfo> list); 
	}
	
	public interface ZapCallback {

        public void zap_stream(String array);
    }
	
	public interface InstallCallback {
        public void install_mxplayer();
    }
	
	
	public interface UpdateConfirmCallback {
        public void confirm_to_update();
    }
	
	public interface DelConfirmCallback {
        public void confirm_to_del(ChanInfo chan);
    }
	
	public interface AddChanGroupCallback {
        public void add_chan_group_update();
    }
	
	public interface CancelGroupMember {
        public void cancel_group_member_success();
    }
	
	public interface ResetGroupNameCallback {
        /**
         * Receives the id and the name of the group the confirmation applies to.
         */
        public void confirm_reset_group_name(int group_id,String group_name);
    }
	
	public interface ResetChanNameCallback {
        public void confirm_reset_chan_name(int chan_id,String chan_name);
    }
	
}
