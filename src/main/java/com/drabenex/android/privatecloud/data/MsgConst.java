/*
 * Defines integer codes for send results and voice playback outcomes; the playback codes are not
 * final.
 */
package com.drabenex.android.privatecloud.data;

public class MsgConst {
    public final static int ACTION_SEND_WEIBO_SUCCESS  =  10006;
    public final static int ACTION_SEND_WEIBO_FAIL  =  10007;

    public static int PLAY_OVER_VOICE_FILE = 1010;
    public static int PLAY_ERROR_VOICE_FILE = 1011;
    public static int PLAY_STOP_VOICE_FILE = 1012;
}
