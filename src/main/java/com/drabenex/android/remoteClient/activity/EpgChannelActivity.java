/*
 * Plays the set-top box's live streams in a Vitamio VideoView. One activity swaps three pages: a
 * per-day programme guide, a tabbed channel list and a channel search list. Start-up fetches the
 * stream port and asks the box what it is playing; the reply posts message 17, which requests a
 * stream URL in PlayStreamTask and passes the result to streamPlay. Remote callbacks, list tasks
 * and player events post numbered messages to mHandler, so handleMessage does most UI work in one
 * place on the UI thread. mCurPlayInfo, mNewPlayInfo and mPlayList hold what plays now, what plays
 * next and the channels the previous/next buttons step through.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.drabenex.android.remoteClient.adapter.AudioTracksAdapter;
import com.drabenex.android.remoteClient.adapter.ChanListAdapter;
import com.drabenex.android.remoteClient.adapter.EpgPagerAdapter;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.fragment.ChanFavFragment;
import com.drabenex.android.remoteClient.fragment.ChanHDFragment;
import com.drabenex.android.remoteClient.fragment.ChanPlaylistFragment;
import com.drabenex.android.remoteClient.fragment.ChanRadioFragment;
import com.drabenex.android.remoteClient.fragment.ChanTVFragment;
import com.drabenex.android.remoteClient.gui.GroupPopupMenu;
import com.drabenex.android.remoteClient.gui.ListViewDragListener;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SatlistDialog;
import com.drabenex.android.remoteClient.gui.SearchEditText;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.GetPlayInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ChannelTask;
import com.drabenex.android.remoteClient.util.EpgTask;
import com.drabenex.android.remoteClient.util.PlayInfo;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.NesErrCode;
import com.drabenex.smartrc.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements every player listener and the box, list and dialog callbacks itself, so each one
 * reaches the same fields and the single mHandler.
 */
public class EpgChannelActivity extends TabActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, NesTVCallback.ChanInfoListener,
        NesTVCallback.ZapCallback, RcActionCallback.ModifyEpgRecCallback, ChannelTask.ChanCallback,
        RcActionCallback.RunChanCallback, RcActionCallback.CheckLockPWDCallback, SearchEditText.SearchEditTextListener,
        RcActionCallback.GetCurPlayInfoCallback, InstaneouseCallback.GENADVBMsgCallback, SatlistDialog.SatInfoListener,
        Handler.Callback {

    /**
     * Tracks which of the three page views is visible; setCurPageStatus and the back key keep it
     * in step with the views' visibility.
     */
    private enum PAGE_STATUS {
        PAGE_EPG, PAGE_CHANNEL_LIST, PAGE_CHANNEL_SEARCH
    }
    /**
     * streamPlay sets PREPARING and onPrepared sets PREPARED; stopPlay, onError and onCompletion
     * return the state to IDLE, and pauseAndResumePlay acts only in PREPARED or IDLE.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PAUSE, PLAYER_PREPARING, PLAYER_PREPARED
    }

    private static final String TAG = "EpgChannelActivity";
    /**
     * Byte count passed to setBufferSize in initialVideoView: 1024 * 1024 = 1,048,576.
     */
    private static final int BAIDU_PLAYER_BUFFER_SIZE = 1024 * 1024;
    /**
     * Length of the array getTabsValue returns, one guide tab per day, so the guide has seven tabs
     * and seven pager pages.
     */
    private static final int WEEK_DAY = 7;
    
    /**
     * Passed once to setHardwareDecoder in initialVideoView; this class never changes it, so the
     * player starts with hardware decoding off.
     */
    private boolean mIsHwDecode = false;

    /**
     * Static reference that initialComponent sets to this activity; each new instance overwrites
     * it.
     */
    public static EpgChannelActivity mInstance = null;
    private PAGE_STATUS mCurPageStatus = PAGE_STATUS.PAGE_EPG;
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Counts consecutive player errors. Message 6003 increments it, streamPlay(1) resets it to 0,
     * and automatic replays through streamPlay(2) leave it counting.
     */
    private int mPlayerErrorCount = 0;
    private static final String POWER_LOCK = "EpgChannelActivity";
    /**
     * Full wake lock created in onCreate; setScreenlight holds it from onResume to onPause.
     */
    private PowerManager.WakeLock mWakeLock = null;

    private AppDelegate mAppDel = null;
    private RcAction mRcAction = null;
    private Handler mHandler = null;
    private boolean mIsResume = false;
    private Toast toast = null;

    /** 全屏时的播放界面控件 */
    private boolean mPlayMenuShow = false;

    /** 横屏全屏播放时为true */
    private boolean mPlayViewShow = false;

    /**
     * Screen size in pixels, read once in initialComponent; dialogs receive both values, and
     * changeVideoViewShow uses mWidth as the video height in landscape.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * True until updateChanList first gets a non-null list. While it is true, message 17 starts
     * mFirstChanTask, and the first list fills mPlayList instead of the search list.
     */
    private boolean mFirstDownLoadChanList = true;
    private ChannelTask mFirstChanTask = null;
    private NesErrCode mNesErrCode = new NesErrCode();

    /**
     * Fetches the stream port at start-up and converts the box's ChanInfo records into playable
     * PlayInfo items and playlists.
     */
    private GetPlayInfo mGetPlayInfo = null;
    /**
     * mCurPlayInfo is the item streamPlay last started; mNewPlayInfo is the pending choice, which
     * streamPlay copies into mCurPlayInfo before it plays.
     */
    private PlayInfo mCurPlayInfo = null;
    private PlayInfo mNewPlayInfo = null;
    private PlayInfo mCurBoxPlayInfo = null; // 每次进入界面从机顶盒获得的当前播放的信息
    private boolean mGetBoxCurPlayInfoForPlay = false; // 从机顶盒获得的当前播放的信息是否立刻用去播放
    private boolean mStopPlayAction = false; // 表示是否是用户的播放操作导致的停止播放，用于MediaPlayerCallback

    /**
     * List the previous/next buttons cycle through. onChange, the first updateChanList call and a
     * click in the search list each replace it whole.
     */
    private ArrayList<PlayInfo> mPlayList = new ArrayList<PlayInfo>();

    /** 声音调节 */
    private AudioManager mAudioManager;

    /** 用来标识系统最大音量 */
    private int mMaxVolume;

    /** 当前音量 */
    private int mVolume = -1;

    /** 当前亮度 */
    private float mBrightness = -1f;

    /** 手势监听 */
    private GestureDetector mGestureDetector;

    /**
     * Volume/brightness overlay: mIVPercentBar's width is set to a share of mFullImageView's width
     * to show the current level.
     */
    private FrameLayout mFullImageView;
    private RelativeLayout mVBRelativeLayout;
    private ImageView mVBImageView;
    private ImageView mIVPercentBar;

    /**
     * Touch-down position on the video layout. ACTION_UP compares it with the lift position to
     * tell a tap from a drag.
     */
    private float x1 = 0;
    private float y1 = 0;

    /** 电子节目指南页 */
    private View mVideoEpgView = null;

    /**
     * Playlist fragment placed in fl_chan_playlist. The playlist button refreshes its adapter, and
     * each touch-down on the video tells it to hide the keyboard.
     */
    private ChanPlaylistFragment mChanPlaylistFragment = null;
    private FragmentManager manager = null;
    private FragmentTransaction transaction = null;

    /** video epg title layout */
    private RelativeLayout mTitleLayout = null;
    private ImageButton mEpgBackBtn = null;
    private ImageButton mChanListBtn = null;
    private ImageButton mFavBtn = null;

    /**
     * Container of the video. Its height is mWidth in landscape and 0 in portrait, and its touch
     * listener handles taps and volume/brightness drags.
     */
    private RelativeLayout mVVLayout = null;
    /** video view */
    private VideoView mVV = null;

    private LinearLayout mPlayerTitleLayout = null;
    private LinearLayout mPlayControlLayout = null;
    private ImageView mLoadingBg = null;

    private ImageButton mPlayListButton = null;
    private FrameLayout mPlayListLayout = null;
    private ProgressBar pb = null;
    private TextView downloadRateView;
    private TextView loadRateView;

    /** 当前选中的电子指南日期页，0为今天 */
    private int mCurTab = 0;
    /**
     * Day labels from getTabsValue, starting with today; index i is both tab id "i" and pager page
     * i, and mCurTab selects among them.
     */
    private String[] mTabs = null;
    /** 电子指南tab选项卡 */
    private TabHost mEpgTabHost = null;
    /** 电子指南pager */
    private ViewPager mPager = null;
    private ArrayList<View> mListViews = null;
    /**
     * Hosts one EpgListActivity per day tab; updateEpgList hands its current activity to EpgTask.
     */
    private LocalActivityManager mManager = null;

    /** 频道列表页 */
    private View mChannelView = null;
    private TabHost mChanTabHost = null;

    private SegoTextView mTxtTitle = null;
    private ImageButton mChanBackBtn = null;
    private ImageButton mSearchBtn = null;
    private ImageButton mMgrBtn = null;

    /**
     * Parallel arrays for the channel tabs: entry i of labels, images and classes together make
     * tab i in createChanTab.
     */
    private int[] mTabLabels = {R.string.chan_tv, R.string.chan_hd, R.string.chan_radio, R.string.chan_fav};
    private int[] mImageIds = {R.drawable.tab_tv_btn, R.drawable.tab_hd_btn, R.drawable.tab_radio_btn, R.drawable.tab_fav_btn};
    private Class<?>[] mFragments = {ChanTVFragment.class,
            ChanHDFragment.class, ChanRadioFragment.class,
            ChanFavFragment.class};

    /** 频道搜索列表页 */
    private View mSearchlistView = null;
    private ImageButton mSearchBackBtn = null;
    private ImageButton mSatelliteBtn = null;

    private SearchEditText mSearchEditText = null;
    private ListView mSearchListView = null;
    /**
     * Search results as a block that updateChanList grows at the front or back by chan_num;
     * message 5 resets the adapter from it.
     */
    private ArrayList<ChanInfo> mSearchList = new ArrayList<ChanInfo>();
    private ChanListAdapter mSearchListAdapater = null;

    /**
     * Footer of the search list; messages 4 to 7 switch its loading and failure texts.
     */
    private View downloadView = null;
    private SegoTextView loadfailedTxt = null;
    /** 下面是播放界面title上的控件 **/
    private SegoTextView ServiceNameTxt = null;
    private ImageButton mPlayerBtn = null;
    private ImageButton mPlayerPreBtn = null;
    private ImageButton mPlayerNextBtn = null;
    private ImageButton mPlayerZapBtn = null;
    private ImageButton mPlayerScreenBtn = null;
    private ImageButton mPlayerAudioBtn = null;

    /**
     * Audio-track popup from audioSwitch; the back key and a touch on its view both dismiss it and
     * set it to null.
     */
    private PopupWindow mPopupWindow = null;

    private LinearLayout loadingLayout = null;

    /**
     * Set in onScroll so that message 5 can compute the first visible row and restore it after the
     * list is rebuilt.
     */
    private int mVisibleLastIndex = 0;
    private int mVisibleItemCount = 0;
    /**
     * Search-page task, created in initialSearchList; the search text, the confirm action and
     * scrolling to the list's end drive it.
     */
    private ChannelTask mSearchChanTask = null;

    /** 为页面跳转记录当前播放频道的信息 */
    private ChanInfo mChanInfo = null;

    /** 本类用来判断需要转到何页面，例如，从搜索按钮转到搜索页面是mCheckPWDTag = 1；从管理按钮转到管理页面是mCheckPWDTag = 0， */
    private int mCheckPWDTag = 0;

    /**
     * Last StreamErr dialog from message 18, kept so that the next error can dismiss it before
     * showing a new one.
     */
    private NesTVDialog tipsDialog = null;
    /**
     * Indexed by the integer parsed from a track's audfomats entry to label the track in
     * audioSwitch; for example "2" gives "AAC".
     */
    public static final String[] AUDIO_CURRENT_FMT = {"MPEG", "PCM_S16LE", "AAC", "DD", "ALAW", "MULAW", "DTS",
            "PCM_S16BE", "FLAC", "COOK", "PCM_U8", "ADPCM", "AMR", "RAAC", "WMA", "WMAPRO", "PCM_BLURAY", "ALAC",
            "VORBIS", "AAC_LATM", "UNSUPPORT", "MAX"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "EpgChannelActivity.onCreate");
        // The wake lock is created here but only acquired in onResume via setScreenlight.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

        // setContentView must run before initialComponent, which looks up every view by id.
        setContentView(R.layout.epg_channel);

        initialComponent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "EpgChannelActivity.onResume: mNewPlayInfo = " + mNewPlayInfo);
        // Registers for box messages such as onDvbServiceReset on each resume; with no RcAction
        // the activity gets no such callbacks.
        if (mRcAction != null) {
            mRcAction.setCallback((InstaneouseCallback.GENADVBMsgCallback) EpgChannelActivity.this);
        } else {
            Log.e(TAG, "EpgChannelActivity.onResume: mRcAction = NULL");
        }

        // Keeps the screen on while visible; mIsResume lets onDvbServiceReset act only while the
        // activity is in the foreground.
        setScreenlight(true);
        mIsResume = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock taken in onResume, and the mIsResume flag below then blocks
        // service-reset handling while paused.
        setScreenlight(false);
        Log.d(TAG, "EpgChannelActivity.onPause");
        mIsResume = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "EpgChannelActivity.onDestroy");
        // Stops a running stream with the user-stop flag; if the player is already IDLE, stopPlay
        // does nothing.
        stopPlay(1);
        super.onDestroy();
    }

    /**
     * 重写dispatchKeyEvent以实现删除编辑框字符和按返回键跳转到相应界面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "EpgChannelActivity.keyCode = " + event.getKeyCode() + ", Action = " + event.getAction());
        // DEL key-down on the search page trims the search text by one character and moves the
        // cursor to its end; empty text stays as is. On the player playlist the default handling
        // runs. Every other DEL event reaches the final return, which gives false without default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                /** 如果显示的是搜索列表，则删除SearchEditText中的最后一个字符 */
                if (mSearchlistView.getVisibility() == View.VISIBLE) {
                    String oldStr = mSearchEditText.getText().toString();
                    if (oldStr.length() > 0) {
                        String newStr = oldStr.substring(0, oldStr.length() - 1);
                        Log.d(TAG, "EpgChannelActivity.dispatchKeyEvent.newStr: " + newStr);
                        mSearchEditText.setText(newStr);
                        mSearchEditText.setSelection(newStr.length());
                    }
                }
                /** 如果显示的是播放器上的播放列表，则按默认的DEL按键处理 */
                else if (mPlayListLayout.getVisibility() == View.VISIBLE) {
                    return super.dispatchKeyEvent(event);
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // BACK acts only on key-down and unwinds the pages search → channel list → guide.
            // Key-up, and any case not handled below, returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                /** 如果显示的是搜索列表，则显示频道列表并隐藏搜索列表 */
                if (mSearchlistView.getVisibility() == View.VISIBLE) {
                    showSoftInput(false);
                    mChannelView.setVisibility(View.VISIBLE);
                    mSearchlistView.setVisibility(View.GONE);
                    mCurPageStatus = PAGE_STATUS.PAGE_CHANNEL_LIST;
                }
                /** 显示的是频道列表，则显示电子指南 */
                else if (mChannelView.getVisibility() == View.VISIBLE) {
                    mChannelView.setVisibility(View.GONE);
                    mSearchlistView.setVisibility(View.GONE);
                    mVideoEpgView.setVisibility(View.VISIBLE);
                    mCurPageStatus = PAGE_STATUS.PAGE_EPG;
                }
                /** 显示的是电子指南，则按将播放切换到竖屏播放，如果已经是竖屏播放，则调用onBackPressed() */
                else if (mVideoEpgView.getVisibility() == View.VISIBLE) {
                    // On the guide page in landscape, back restores portrait with the same steps
                    // as changeVideoViewShow's portrait branch instead of leaving the activity.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Log.d(TAG, "EpgChannelActivity.SCREEN_ORIENTATION_PORTRAIT");
                        mTitleLayout.setVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        ViewGroup.LayoutParams para = mVVLayout.getLayoutParams();
                        para.height = 0;
                        mVVLayout.setLayoutParams(para);
                        mPlayerScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen));
                        mPlayListButton.setVisibility(View.GONE);
                        mPlayListLayout.setVisibility(View.GONE);

                        mPlayViewShow = false;
                    } else {
                        // In portrait an open audio popup closes first; the next back press then
                        // leaves through onBackPressed.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                            return false;
                        }
                        /** 否则，执行activity切换操作 */
                        super.onBackPressed();
                        return true;
                    }
                }
            }
            return false;
        }
        // Other keys (volume, typing) go on as usual.
        return event.getKeyCode() == KeyEvent.KEYCODE_DEL ? false : super.dispatchKeyEvent(event);
    }

    /**
     * 设置当前界面
     * 
     * @param pageStatus
     */
    private void setCurPageStatus(PAGE_STATUS pageStatus) {
        // The early return for an unchanged page skips redoing visibility and the keyboard.
        // Unknown values are logged and leave mCurPageStatus as it was.
        Log.d(TAG, "EpgChannelActivity.setCurPageStatus: mCurPageStatus = " + mCurPageStatus + ", pageStatus = "
                + pageStatus);
        if (pageStatus == mCurPageStatus) {
            return;
        }

        if (pageStatus == PAGE_STATUS.PAGE_EPG) {
            showSoftInput(false);
            mChannelView.setVisibility(View.GONE);
            mSearchlistView.setVisibility(View.GONE);
            mVideoEpgView.setVisibility(View.VISIBLE);
        } else if (pageStatus == PAGE_STATUS.PAGE_CHANNEL_LIST) {
            showSoftInput(false);
            mVideoEpgView.setVisibility(View.GONE);
            mSearchlistView.setVisibility(View.GONE);
            mChannelView.setVisibility(View.VISIBLE);
        } else if (pageStatus == PAGE_STATUS.PAGE_CHANNEL_SEARCH) {
            // Opening search sets the tag to 1, so a password accepted from this page plays the
            // channel through message 17 instead of opening channel management.
            mCheckPWDTag = 1;
            mChannelView.setVisibility(View.GONE);
            mVideoEpgView.setVisibility(View.GONE);
            mSearchlistView.setVisibility(View.VISIBLE);
            // The keyboard is requested after the search view becomes visible, so the focus
            // request on the edit text can take effect.
            showSoftInput(true);
        } else {
            Log.d(TAG, "EpgChannelActivity.setCurPageStatus: pageStatus is invalid, pageStatus = " + pageStatus);
            return;
        }
        mCurPageStatus = pageStatus;
    }

    private void initialComponent(Bundle savedInstanceState) {
        Log.d(TAG, "EpgChannelActivity.initialComponent");

        // Set before the pages are built, so the static reference is available while the child
        // activities and fragments start.
        mInstance = this;
        
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;

        // The application context is the AppDelegate, which supplies the shared RcAction; that may
        // be null, so later code checks it before use.
        mAppDel = (AppDelegate) getApplicationContext();
        mRcAction = mAppDel.getRcAction();
        // The Handler is created on the thread running onCreate (the UI thread) with this activity
        // as its Callback, so every numbered message lands in handleMessage there.
        mHandler = new Handler(this);

        // 初始化电子指南页
        initialVideoEpg(savedInstanceState);
        // 初始化频道列表页面
        initialChannel();
        // 初始化频道搜索界面
        initialSearchList();

        // Registers this activity for run-channel, guide-record and current-play-info results from
        // the box.
        if (mRcAction != null) {
            mRcAction.setCallback((RcActionCallback.RunChanCallback) EpgChannelActivity.this);
            mRcAction.setCallback((RcActionCallback.ModifyEpgRecCallback) EpgChannelActivity.this);
            mRcAction.setCallback((RcActionCallback.GetCurPlayInfoCallback) EpgChannelActivity.this);
        }

        Log.d(TAG, "EpgChannelActivity.initialComponent: create GetPlayInfo");
        mGetPlayInfo = new GetPlayInfo(mAppDel);
        // Start-up chain: port fetched, then getCurPlayInfo with the play flag set, then
        // get_cur_playinfo_success posts message 17 to play what the box shows.
        mGetPlayInfo.setOnGetStreamPortListener(new GetPlayInfo.OnGetStreamPortListener() {

            @Override
            public void onGetStreamPortFinish() {
                Log.d(TAG, "EpgChannelActivity.onGetStreamPortFinish");

                // The flag is set before the request so that the reply is played, not only stored;
                // other callers of getCurPlayInfo clear it first.
                mGetBoxCurPlayInfoForPlay = true;
                mRcAction.getCurPlayInfo();
            }
        });
        /** 开始从机顶盒获取端口, 端口获取到之后，向机顶盒请求当前播放的信息 */
        mGetPlayInfo.statGetStreamPortFromBox();

    }

    /**
     * 初始化电子指南界面
     * 
     * @param savedInstanceState
     */
    private void initialVideoEpg(Bundle savedInstanceState) {
        mVideoEpgView = findViewById(R.id.video_epg_view);

        mTitleLayout = (RelativeLayout) mVideoEpgView.findViewById(R.id.title_layout);
        mEpgBackBtn = (ImageButton) mVideoEpgView.findViewById(R.id.epg_back_btn);
        mChanListBtn = (ImageButton) mVideoEpgView.findViewById(R.id.chanlist_btn);
        mFavBtn = (ImageButton) mVideoEpgView.findViewById(R.id.fav_btn);
        mPlayControlLayout = (LinearLayout) mVideoEpgView.findViewById(R.id.play_control_layout);

        // The player title and control buttons are looked up on the whole activity, not inside
        // mVideoEpgView, and all share mOnClickListener.
        mPlayerTitleLayout = (LinearLayout) findViewById(R.id.ll_player_title);
        ServiceNameTxt = (SegoTextView) findViewById(R.id.player_title_txt);
        mPlayerBtn = (ImageButton) findViewById(R.id.start_stop_btn);
        mPlayerPreBtn = (ImageButton) findViewById(R.id.play_pre_btn);
        mPlayerNextBtn = (ImageButton) findViewById(R.id.play_next_btn);
        mPlayerZapBtn = (ImageButton) findViewById(R.id.zap_chan_btn);
        mPlayerScreenBtn = (ImageButton) findViewById(R.id.screen_btn);
        mPlayerAudioBtn = (ImageButton) findViewById(R.id.audio_switch_btn);
        mPlayListButton = (ImageButton) findViewById(R.id.ib_playlist);
        mPlayListLayout = (FrameLayout) findViewById(R.id.fl_chan_playlist);

        mPlayerBtn.setOnClickListener(mOnClickListener);
        mPlayerPreBtn.setOnClickListener(mOnClickListener);
        mPlayerNextBtn.setOnClickListener(mOnClickListener);
        mPlayerZapBtn.setOnClickListener(mOnClickListener);
        mPlayerScreenBtn.setOnClickListener(mOnClickListener);
        mPlayerAudioBtn.setOnClickListener(mOnClickListener);
        mPlayListButton.setOnClickListener(mOnClickListener);

        // These stay hidden until a tap on the video calls showPlayMenu.
        ServiceNameTxt.setVisibility(View.GONE);
        mPlayControlLayout.setVisibility(View.GONE);
        mPlayerTitleLayout.setVisibility(View.GONE);

        mEpgBackBtn.setOnClickListener(mOnClickListener);
        mChanListBtn.setOnClickListener(mOnClickListener);
        mFavBtn.setOnClickListener(mOnClickListener);

        // 初始化播放界面
        initialVideoView();

        // The transaction is committed here, and Android runs it later, so the fragment attaches
        // to fl_chan_playlist after this method returns.
        mChanPlaylistFragment = new ChanPlaylistFragment();
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.fl_chan_playlist, mChanPlaylistFragment).commit();

        mTabs = getTabsValue();
        mListViews = new ArrayList<View>();
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // A TabHost needs setup with a LocalActivityManager before it can take Intents as tab
        // content; dispatchCreate passes on the saved state first.
        mManager = new LocalActivityManager(this, true);
        mManager.dispatchCreate(savedInstanceState);
        mEpgTabHost = (TabHost) findViewById(R.id.tabhost);
        mEpgTabHost.setup();
        mEpgTabHost.setup(mManager);

        // One Intent serves every day. getView(i) starts an EpgListActivity under id "i" and uses
        // its decor view as pager page i, while tab "i" gets the same Intent as content.
        Intent intent = new Intent(this, EpgListActivity.class);
        for (int i = 0; i < mTabs.length; i++) {
            mListViews.add(getView(i, intent));
            mEpgTabHost.addTab(mEpgTabHost.newTabSpec(String.valueOf(i)).setIndicator(getEpgIndicator(i))
                    .setContent(intent));
        }

        // With seven tabs this selects tab 3 before the listener is attached. The later switch to
        // mCurTab (0) is then a real change, and TabHost ignores a request for the tab already
        // current. So mOnTabChangeListener fires and moves the pager to page 0.
        mEpgTabHost.setCurrentTab(mTabs.length - 4);
        mEpgTabHost.setOnTabChangedListener(mOnTabChangeListener);

        // The adapter is set before the tab switch below, so the listener's setCurrentItem has
        // pages to move to.
        mPager.setAdapter(new EpgPagerAdapter(mListViews));
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        mEpgTabHost.setCurrentTab(mCurTab);
    }

    /**
     * 初始化播放界面
     */
    private void initialVideoView() {
        /** 播放界面控件 */
        mVVLayout = (RelativeLayout) mVideoEpgView.findViewById(R.id.vv_layout);
        mLoadingBg = (ImageView) mVideoEpgView.findViewById(R.id.loading_bg);
        pb = (ProgressBar) findViewById(R.id.probar);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);
        mVV = (VideoView) findViewById(R.id.video_view);
        // The activity receives all player callbacks; each one posts a 600x message or updates the
        // progress views directly.
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnBufferingUpdateListener(this);
        mVV.setBufferSize(BAIDU_PLAYER_BUFFER_SIZE);
        mVV.setVideoLayout(2, 0);
        mVV.setVideoQuality(0);
        mVV.requestFocus();
        // mIsHwDecode is false here, so the player is set to software decoding.
        mVV.setHardwareDecoder(mIsHwDecode);
        // initVBControl attaches its touch listener to mVVLayout, so it must run after mVVLayout
        // is found above.
        initVBControl();
    }

    /**
     * 切换全屏和竖屏播放
     */
    private void changeVideoViewShow() {
        try {
            // The toggle depends on the current configuration orientation, not on mPlayViewShow.
            // Landscape hides the title, goes full screen, sets the video height to mWidth and
            // shows the playlist and audio buttons. Portrait reverses this and also hides an open
            // playlist.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "EpgChannelActivity.ORIENTATION_LANDSCAPE");
                mTitleLayout.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup.LayoutParams para = mVVLayout.getLayoutParams();
                para.height = mWidth;
                mVVLayout.setLayoutParams(para);
                mVV.setVideoLayout(2, 0);
                mPlayerScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_smallscreen_btn));
                mPlayListButton.setVisibility(View.VISIBLE);
                mPlayerAudioBtn.setVisibility(View.VISIBLE);

                mPlayViewShow = true;
            } else {
                Log.d(TAG, "EpgChannelActivity.SCREEN_ORIENTATION_PORTRAIT");
                mTitleLayout.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup.LayoutParams para = mVVLayout.getLayoutParams();
                para.height = 0;
                mVVLayout.setLayoutParams(para);
                mPlayerScreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_fullscreen_btn));
                mPlayListButton.setVisibility(View.GONE);
                mPlayListLayout.setVisibility(View.GONE);
                mPlayerAudioBtn.setVisibility(View.GONE);

                mPlayViewShow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化频道列表界面
     */
    private void initialChannel() {
        mChannelView = findViewById(R.id.channel_view);
        // android.R.id.tabhost is the id TabActivity uses for its own tab host and sets up itself,
        // so createChanTab can add Intent tabs without calling setup here.
        mChanTabHost = (TabHost) mChannelView.findViewById(android.R.id.tabhost);

        mTxtTitle = (SegoTextView) mChannelView.findViewById(R.id.txt_title);
        mChanBackBtn = (ImageButton) mChannelView.findViewById(R.id.chan_back_btn);
        mSearchBtn = (ImageButton) mChannelView.findViewById(R.id.search_btn);
        mMgrBtn = (ImageButton) mChannelView.findViewById(R.id.mgr_btn);
        mTxtTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mChanBackBtn.setOnClickListener(mOnClickListener);
        mSearchBtn.setOnClickListener(mOnClickListener);
        mMgrBtn.setOnClickListener(mOnClickListener);

        // Builds the channel tabs; their content is started from Intents, one per class in
        // mFragments.
        createChanTab(mTabLabels, mImageIds, mFragments);
    }

    /**
     * 初始化频道搜索界面，注册搜索服务相关事件
     */
    private void initialSearchList() {
        mSearchlistView = findViewById(R.id.searchlist_view);

        mSearchBackBtn = (ImageButton) mSearchlistView.findViewById(R.id.search_back_btn);
        mSatelliteBtn = (ImageButton) mSearchlistView.findViewById(R.id.satellite_btn);
        mSearchEditText = (SearchEditText) mSearchlistView.findViewById(R.id.txt_search_msg);
        mSearchBackBtn.setOnClickListener(mOnClickListener);
        mSatelliteBtn.setOnClickListener(mOnClickListener);
        mSearchListView = (ListView) findViewById(R.id.searchlist);
        mSearchListAdapater = new ChanListAdapter(this, mSearchList);
        // The animation adapter wraps the search adapter; mSearchListAdapater stays the object the
        // code updates through restItems.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mSearchListAdapater);
        animationAdapter.setAbsListView(mSearchListView);

        downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
        loadfailedTxt = (SegoTextView) downloadView.findViewById(R.id.loadfailed_txt);
        loadingLayout = (LinearLayout) downloadView.findViewById(R.id.loading_layout);
        // The footer is added before setAdapter, which ListView required on platform versions
        // before API 19.
        mSearchListView.addFooterView(downloadView);
        mSearchListView.setAdapter(animationAdapter);
        mSearchListView.setOnScrollListener(mOnScrollListener);
        // Horizontal drags on rows go to mOnDragCallbacks; a right drag sends the dragged channels
        // to the box.
        mSearchListView.setOnTouchListener(new ListViewDragListener(mSearchListView, mOnDragCallbacks));
        mSearchListView.setOnItemClickListener(mOnItemClickListener);

        // Search task. Its results come back through updateChanList and its status through
        // messages 4 to 7 on mHandler.
        mSearchChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.NormalChan, 5);

    }

    /**
     * 创建由不同频道列表组成的选项卡页面
     * 
     * @param tabValue
     * @param imageId
     * @param fragment
     */
    private void createChanTab(int[] tabValue, int[] imageId, Class<?>[] fragment) {
        // The loop length comes from the class array; labels and images must have at least as many
        // entries, taken by the same index.
        for (int i = 0; i < fragment.length; i++) {
            TabHost.TabSpec spec = mChanTabHost.newTabSpec(getString(tabValue[i]));
            Intent intent = new Intent(this, fragment[i]);
            // Each tab's content starts from an Intent carrying FLAG_ACTIVITY_NEW_TASK; the tab
            // tag is the label string.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            spec.setIndicator(getChanIndicator(getString(tabValue[i]), imageId[i])).setContent(intent);
            mChanTabHost.addTab(spec);
        }
    }

    /**
     * 获取频道列表中选项卡
     * 
     * @param name
     * @param imageId
     * @return
     */
    private View getChanIndicator(String name, int imageId) {
        // Inflates a fresh indicator per tab; the label and its background image both go on the
        // one TextView.
        View tabIndicator = View.inflate(this, R.layout.dvb_tab_indicator, null);

        TextView ivTab = (TextView) tabIndicator.findViewById(R.id.iv_tab);
        ivTab.setText(name);
        ivTab.setBackgroundResource(imageId);
        return tabIndicator;
    }

    /**
     * 获得电子指南界面选择的日期的列表
     * 
     * @return
     */
    private String[] getTabsValue() {
        // Rotates week_items so that today comes first. Calendar.DAY_OF_WEEK runs from 1 (Sunday)
        // to 7, so week_items needs seven entries starting with Sunday. Example: on Wednesday (4)
        // the first loop copies weeks[3..6] and the second weeks[0..2], so tab 0 shows weeks[3].
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int today = c.get(Calendar.DAY_OF_WEEK);
        int count = 0, i = 0;
        String[] weeks = getResources().getStringArray(R.array.week_items);
        String[] tabs = new String[WEEK_DAY];
        for (i = today - 1; i < weeks.length; i++) {
            tabs[count++] = weeks[i];
        }
        for (i = 0; i < (today - 1); i++) {
            tabs[count++] = weeks[i];
        }

        return tabs;
    }

    private View getView(int id, Intent intent) {
        // Starts (or reuses, for the same id and Intent) the child activity under id "id" and
        // returns its window's decor view for use as a pager page.
        return mManager.startActivity(String.valueOf(id), intent).getDecorView();
    }

    private View getEpgIndicator(int index) {
        // The tab indicator shows mTabs[index], so getTabsValue must have run first.
        RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.epg_tab, null);
        SegoTextView txt = (SegoTextView) tabIndicator.findViewById(R.id.tv_title);
        txt.setText(mTabs[index]);
        return tabIndicator;
    }

    private void showSoftInput(boolean state) {
        // true focuses the search box and asks for the keyboard on it. false hides the keyboard
        // using the search view's window token.
        if (state) {
            mSearchEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) mSearchEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mSearchEditText, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchlistView, InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(mSearchlistView.getWindowToken(), 0);
        }
    }

    /**
     * 请求搜索到的频道位于列表的最上边或最后一页的频道
     * 
     * @param getState
     */
    private void chanDownload(ChannelTask.GetLocation getState) {
        // Uses the chan_num of the first row (GET_ABOVE) or the last row as the anchor for the
        // next page request. Example: with rows numbered 10..20, GET_BELOW asks from 20. With an
        // empty adapter nothing is requested.
        int curNum = 0;
        int curChanCount = mSearchListAdapater.getCount();

        if (curChanCount > 0) {
            if (getState == ChannelTask.GetLocation.GET_ABOVE) {
                ChanInfo chanInfo = mSearchListAdapater.getItem(0);
                curNum = chanInfo.chan_num;
            } else {
                ChanInfo chanInfo = mSearchListAdapater.getItem(curChanCount - 1);
                curNum = chanInfo.chan_num;
            }

            Log.d(TAG, "EpgChannelActivity.chanDownload.curChanNum : " + curNum);
            mSearchChanTask.getChanList(getState, curNum);
        }
    }

    /**
     * 更新电子指南列表
     */
    private void updateEpgList() {
        Log.d(TAG, "EpgChannelActivity.updateEpgList.mRcAction: " + mRcAction);
        Log.d(TAG, "EpgChannelActivity.updateEpgList.mOldPlayInfo: " + mCurPlayInfo);
        // Without an RcAction or a channel that has started playing, the user is sent toward setup
        // through the DisconUrl dialog instead of loading a guide.
        if (mRcAction == null || mCurPlayInfo == null) {
            // 提示前往配置界面
            new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
        } else {
            try {
                Log.d(TAG, "EpgChannelActivity.updateEpgList.in : " + mCurPlayInfo.db_id);
                Log.d(TAG, "EpgChannelActivity.updateEpgList.mCurTab : " + mCurTab);
                // EpgTask is a singleton; it is pointed at the current day activity each time,
                // then asked for the guide of the playing channel's db_id on day offset mCurTab.
                EpgTask.getInstance().setParameter(mManager.getCurrentActivity());
                EpgTask.getInstance().getEPGList(mCurPlayInfo.db_id, mCurTab);
            } catch (Exception e) {
                Log.d(TAG, "EpgChannelActivity.updateEpgList.Exception");
            }
        }
    }

    /**
     * 播放时的统一调用入口
     * @param playFrom 表示是从用户哪种操作出发进行的播放；值为1表示来自用户规定好的操作（全屏、播放上一个，恢复播放等），值为2表示来自错误回调
     */
    private void streamPlay(int playFrom) {
        Log.d(TAG, "stream_play enter: playFrom = " + playFrom + " （1：由用户操作启动，2：自动重播）");
        // With no pending item a port-failure toast is shown instead. Otherwise the old stream
        // stops with stopPlay(2), which clears mStopPlayAction so the old stream's end does not
        // bring back the loading image.
        if (mNewPlayInfo != null) {
            Log.d(TAG, "EpgChannelActivity.stream_play.mStreamPort: " + mNewPlayInfo.streamport);
            // Each PlayInfo carries one URL per audio track; curaud selects which one is played.
            Log.d(TAG, "EpgChannelActivity.stream_play.mPlayInfo.url: " + mNewPlayInfo.urls[mNewPlayInfo.curaud]);
            mLoadingBg.setVisibility(View.GONE);
            stopPlay(2);
            mVV.setVisibility(View.INVISIBLE);
            // From here mCurPlayInfo is the started item; playPre, playNext, zapChan and the
            // favourites button all read it.
            mCurPlayInfo = mNewPlayInfo;
            ServiceNameTxt.setText(mCurPlayInfo.no + " " + mCurPlayInfo.name);

            Log.d(TAG, "PLAYER: setVideoPath url = " + mCurPlayInfo.urls[mCurPlayInfo.curaud]);
            mVV.setVideoPath(mCurPlayInfo.urls[mCurPlayInfo.curaud]);
            mVV.setVisibility(View.VISIBLE);

            // Only user-started plays reset the error count. Replays from message 6003 pass 2 and
            // keep counting toward the limit of 5.
            if (playFrom == 1) {
                mPlayerErrorCount = 0;
            }

            // Remembers the phone's playing channel db_id under this preference key.
            SharedPreferencesUtil.saveInt(this, "config_cur_phone_play_service_db_id", mCurPlayInfo.db_id);
            // PREPARING lasts until onPrepared. Message 12 reloads the guide for the newly playing
            // channel.
            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
            mHandler.sendEmptyMessage(12);
        } else {
            Toast.makeText(EpgChannelActivity.this, R.string.get_port_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  播放和暂停事件处理
     */
    private void pauseAndResumePlay() {
        // PREPARED stops the stream with the user-stop flag and shows the resume icon. IDLE
        // restarts mNewPlayInfo. PREPARING or any other state leaves the click without effect.
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            Log.d(TAG, "PLAYER: pause");
            stopPlay(1);
            mPlayerBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_resume_btn));
            mLoadingBg.setVisibility(View.VISIBLE);
        } else if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            Log.d(TAG, "PLAYER: resume");
            Log.d(TAG, "streamPlay 3");
            streamPlay(1);
            mPlayerBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_stop_btn));
        }
    }

    /**
     * 重调事件处理
     */
    private void zapChan() {
        // Tells the box to tune to the channel playing on the phone and stores its db_id as the
        // box's current channel.
        if (mRcAction != null && mCurPlayInfo != null) {
            mRcAction.runChan(mCurPlayInfo.service_type, mCurPlayInfo.db_id);
            SharedPreferencesUtil.setBoxCurPlayServiceDbId(this, mCurPlayInfo.db_id);
        }
    }

    /**
     * 播放上一个频道事件处理
     */
    private void playPre() {
        // Finds the current item by comparing the selected-track URL of each entry and steps back
        // with wrap-around. Example: with 5 entries and a match at i = 0, ((0 - 1) + 5) % 5 = 4
        // picks the last. With no match, or an empty list, nothing happens.
        if (mPlayList != null && mCurPlayInfo != null) {
            int size = mPlayList.size();
            for (int i = 0; i < size; i++) {
                PlayInfo playInfo = mPlayList.get(i);
                if (mCurPlayInfo.urls[mCurPlayInfo.curaud].equals(playInfo.urls[playInfo.curaud])) {
                    int index = ((i - 1) + size) % size;
                    mNewPlayInfo = mPlayList.get(index);
                    if (mNewPlayInfo != null) {
                        // Playback starts only after PlayStreamTask gets the stream resource from
                        // the box for this db_id.
                        new PlayStreamTask().execute(mNewPlayInfo.db_id);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 播放下一个频道事件处理
     */
    private void playNext() {
        if (mPlayList != null && mCurPlayInfo != null) {
            int size = mPlayList.size();
            Log.d(TAG, "EpgChannelActivity.playNext.size: " + size);
            for (int i = 0; i < size; i++) {
                PlayInfo playInfo = mPlayList.get(i);
                if (mCurPlayInfo.urls[mCurPlayInfo.curaud].equals(playInfo.urls[playInfo.curaud])) {
                    // Steps forward with wrap-around: with 5 entries, a match at i = 4 gives (4 +
                    // 1) % 5 = 0.
                    int index = (i + 1) % size;
                    mNewPlayInfo = mPlayList.get(index);
                    Log.d(TAG, "EpgChannelActivity.playNext.mNewPlayInfo : " + mNewPlayInfo);
                    if (mNewPlayInfo != null) {
                        new PlayStreamTask().execute(mNewPlayInfo.db_id);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 停止播放命令
     */
    private void stopPlay(int stopForWhat) {
        // Only acts when not IDLE. 1 marks a user stop, so message 6002 shows the loading image;
        // any other value clears the mark.
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            Log.d(TAG, "PLAYER: stopPlayback");
            if (stopForWhat == 1) {
                mStopPlayAction = true;
            } else {
                mStopPlayAction = false;
            }
            mVV.stopPlayback();
            if (!mVV.isPlaying()) {
                Log.d(TAG, "VideoView is stoped!!");
            } else {
                Log.d(TAG, "VideoView is playing!!");
            }
            // The state is reset to IDLE right after stopPlayback, whatever isPlaying reported.
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        }
    }

    /**
     * 多音轨事件处理
     * @param v
     */
    private void audioSwitch(View v) {
        // 每种音轨的名字
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popwindow_audio_track, null, false);
        // Needs a started mCurPlayInfo whose audLans and audfomats arrays have the same length.
        ListView audioListView = (ListView) popupWindow_view.findViewById(R.id.lv_audio_track);
        int length = mCurPlayInfo.audLans.length;
        String[] auds = new String[length];
        for (int i = 0; i < length; i++) {
            // Labels each track "language(format)"; for example a language "eng" with format "2"
            // becomes "eng(AAC)".
            auds[i] = mCurPlayInfo.audLans[i] + "(" + AUDIO_CURRENT_FMT[Integer.valueOf(mCurPlayInfo.audfomats[i])] + ")";
        }
        final AudioTracksAdapter adapter = new AudioTracksAdapter(EpgChannelActivity.this, auds, mCurPlayInfo.curaud);
        audioListView.setAdapter(adapter);
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // streamPlay plays mNewPlayInfo. When that is still the object last started (the
                // same as mCurPlayInfo), the new curaud selects the other track's URL and restarts
                // the stream.
                mCurPlayInfo.curaud = position;
                streamPlay(1);
                adapter.setCurrentAudioTrack(position);
                adapter.notifyDataSetChanged();
            }
        });
        // The final true makes the popup focusable, so it takes key events while shown.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Any touch on the popup's root view dismisses it and clears the field; returning false
        // leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * 显示播放界面播放菜单
     */
    private void showPlayMenu() {
        // Toggles the title, channel name and controls together. The playlist button and panel
        // change only in full-screen landscape (mPlayViewShow).
        if (mPlayMenuShow) {
            mPlayerTitleLayout.setVisibility(View.GONE);
            ServiceNameTxt.setVisibility(View.GONE);
            mPlayControlLayout.setVisibility(View.GONE);
            if (mPlayViewShow) {
                mPlayListButton.setVisibility(View.GONE);
                mPlayListLayout.setVisibility(View.GONE);
            }
            mPlayMenuShow = false;
        } else {
            mPlayerTitleLayout.setVisibility(View.VISIBLE);
            ServiceNameTxt.setVisibility(View.VISIBLE);
            mPlayControlLayout.setVisibility(View.VISIBLE);
            if (mPlayViewShow) {
                mPlayListButton.setVisibility(View.VISIBLE);
            }
            mPlayMenuShow = true;
        }
    }

    /**
     * 进入时获得wakeLock,dismiss时释放wake
     * @param light 表示需要获得还是释放wakelock
     */
    private void setScreenlight(boolean light) {
        // The isHeld checks keep acquire and release paired, since releasing a reference-counted
        // wake lock that is not held throws.
        if (light) {
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * 初始化播放界面音量和亮度的调节事件处理，包括对监听播放界面的移动手势，并根据手势所在位置确定是音量还是亮度调节
     */
    private void initVBControl() {
        mVBRelativeLayout = (RelativeLayout) findViewById(R.id.fl_volume_brightness);
        mIVPercentBar = (ImageView) findViewById(R.id.iv_percent_bar);
        mVBImageView = (ImageView) findViewById(R.id.iv_volume_or_brightness);
        mFullImageView = (FrameLayout) findViewById(R.id.iv_full_bar);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        /** 获取系统最大音量 */
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The detector sees each event first; only when it reports the event consumed is the
        // tap/drag logic below skipped.
        mGestureDetector = new GestureDetector(this, new VolumeAdjustListener());
        mVVLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouchEvent: MotionEvent start = " + event.getAction());
                boolean result = true;
                if (mGestureDetector.onTouchEvent(event)) {
                    result = true;
                    Log.d(TAG, "onTouchEvent: GestureDetector.onTouchEvent(event) = " + event.getAction());
                } else {
                    Log.d(TAG, "onTouchEvent: MotionEvent end= " + event.getAction());
                    int action = event.getAction();
                    // ACTION_MASK strips the pointer index from the action, so down and up match
                    // for any pointer.
                    int mActionOn = action & MotionEvent.ACTION_MASK;

                    float x2 = 0;
                    float y2 = 0;
                    switch (mActionOn) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(TAG, "onTouchEvent: MotionEvent ACTION_DOWN = " + event.getAction());
                            x1 = event.getX();
                            y1 = event.getY();
                            // Each touch-down on the video closes the playlist fragment's
                            // keyboard.
                            mChanPlaylistFragment.hideSoftInput();
                            Log.d(TAG, "onTouchEvent: MotionEvent ACTION_DOWN x = " + x1 + ", y = " + y1);

                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d(TAG, "onTouchEvent: MotionEvent ACTION_UP = " + event.getAction());
                            x2 = event.getX();
                            y2 = event.getY();

                            Log.d(TAG, "onTouchEvent: MotionEvent ACTION_DOWN x = " + x2 + ", y + " + y2);
                            // A tap is when both axes moved under 20 px between down and up.
                            // Example: down at (100, 100) and up at (110, 115) toggles the menu;
                            // up at (100, 160) is a drag and ends the gesture.
                            if ((Math.abs(x1 - x2) < 20) && (Math.abs(y1 - y2) < 20)) { // 点击时切换播放菜单的显示
                                showPlayMenu();
                            } else {
                                endGesture();
                            }
                            result = true;
                            break;
                        default:
                            // Moves and other actions report false here; drags are turned into
                            // volume or brightness changes by the detector's onScroll.
                            result = false;
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * 拖动调节音量，percent > 0 音量增大，percent < 0 音量减小
     * @param percent 向下或者向上调节音量的百分比
     */
    private void onVolumeSlide(float percent) {
        // The first move of a drag reads the starting volume into mVolume and shows the overlay.
        // Each later move sets the volume to that start value plus the drag share, so moves do not
        // add up.
        Log.d(TAG, "onVolumeSlide: percent = " + percent);
        /** 如果当前不处于音量调节状态 */
        if (mVolume == -1) {
            /** 获取当前的音量值 */
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            /** 防止mVolume越界 */
            if (mVolume < 0) {
                mVolume = 0;
            }
            mVBImageView.setImageResource(R.drawable.video_volumn_bg);
            mVBRelativeLayout.setVisibility(View.VISIBLE);

            Log.d(TAG, "onVolumeSlide: mVolume = " + mVolume);
        }
        // Example: max 15, start 5, percent 0.2 gives (int)(15 * 0.2) + 5 = 8. Values outside
        // 0..15 are clamped.
        int index = (int) (mMaxVolume * percent) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        Log.d(TAG, "onVolumeSlide: setStreamVolume = " + index);

        ViewGroup.LayoutParams lp = mIVPercentBar.getLayoutParams();
        // Integer arithmetic: with a full bar 300 px wide, level 8 of 15 gives 300 * 8 / 15 = 160
        // px.
        lp.width = (mFullImageView.getLayoutParams().width * index) / mMaxVolume;
        Log.d(TAG, "onVolumeSlide: width = " + lp.width + "; MaxWidth = "
                + findViewById(R.id.iv_full_bar).getLayoutParams().width);
        mIVPercentBar.setLayoutParams(lp);
    }

    /**
     * 拖动调节亮度为percent
     * @param percent 亮度变化的百分比
     */
    private void onBrightnessSlide(float percent) {
        Log.d("onBrightnessSlide", "onBrightnessSlide: percent = " + percent);
        /** 第一次后mBrightness值不再为-1,主要处理第一次onTouch时的屏幕为主 */
        if (mBrightness < 0) {
            // An unset window brightness is negative, so it falls back to 0.5. The 0.01 floor
            // keeps the start value above zero.
            mBrightness = getWindow().getAttributes().screenBrightness;
            /** 未设置亮度时返回的是负值，此时默认取0.5 */
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            /** 防止调节亮度的时候越界 */
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
            mVBImageView.setImageResource(R.drawable.video_brightness_bg);
            mVBRelativeLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Like volume, brightness is always the drag-start value plus the total share. Example:
        // 0.5 + 0.3 = 0.8, while 0.5 + 0.7 is clamped to 1.0.
        lpa.screenBrightness = mBrightness + percent;
        /** 防止调节亮度的时候越界 */
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mIVPercentBar.getLayoutParams();
        // The bar width is the full bar's width times the brightness fraction, for example 300 px
        // * 0.8 = 240 px.
        lp.width = (int) (findViewById(R.id.iv_full_bar).getLayoutParams().width * lpa.screenBrightness);
        mIVPercentBar.setLayoutParams(lp);
    }

    /**
     * 监听拖动，拖动手势结束后，延迟一秒将音量亮度调节布局隐藏
     */
    private void endGesture() {
        // Resets both sentinels so the next drag reads fresh starting values. Removing any pending
        // 8001 first means the overlay hides one second after the last drag ends, not the first.
        mVolume = -1;
        mBrightness = -1f;

        /** 隐藏 */
        mHandler.removeMessages(8001);
        mHandler.sendEmptyMessageDelayed(8001, 1000);
    }

    /**
     * 音量和亮度调节
     */
    public class VolumeAdjustListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Works only in landscape. A drag that starts in the right third changes volume, one in
         * the left third changes brightness, and one in the middle third does neither.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "onScroll: x = " + distanceX + ", y = " + distanceY);
            boolean mIsReturn = false;
            
            // 得到横竖屏的状态
            int currentOrientation = getResources().getConfiguration().orientation;
            Log.d(TAG, "currentOrientation is " + currentOrientation);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "currentOrientation = " + Configuration.ORIENTATION_PORTRAIT);
                mIsReturn = false;
            } else {
                float mOldX = e1.getX(), mOldY = e1.getY();
                int y = (int) e2.getRawY();
                Display disp = getWindowManager().getDefaultDisplay();
                
                /** 窗口的宽度 */
                int windowWidth = disp.getWidth();
                
                /** 窗口高度 */
                int windowHeight = disp.getHeight();
                
                /** 右边滑动 */
                if (mOldX > windowWidth * 2.0 / 3.0) {
                    // Upward movement gives a positive share. Example: with a 720 px window,
                    // moving from y 500 to 320 gives (500 - 320) / 720 = 0.25.
                    onVolumeSlide((mOldY - y) / windowHeight);
                } else if (mOldX < windowWidth / 3.0) {
                    onBrightnessSlide((mOldY - y) / windowHeight);
                }
                
                // SimpleOnGestureListener.onScroll returns false, so the touch listener's own
                // ACTION_UP handling still runs after a drag.
                mIsReturn = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return mIsReturn;
        }
    }

    /**
     * 通过dmr获得机顶盒当前正在播放的频道信息的回调，获取端口完成后会请求一次；
     * 如果需要立刻播放，则发送播放消息
     */
    @Override
    public void get_cur_playinfo_success(ChanInfo info) {
        // A null info is ignored. Otherwise the box's channel becomes mCurBoxPlayInfo and its
        // db_id is saved, whether or not it is then played.
        Log.d(TAG, "EpgChannelActivity.get_cur_playinfo_success,info:" + info);

        if (info != null) {
            mCurBoxPlayInfo = mGetPlayInfo.getPlayInfo(info);
            Log.d(TAG, "EpgChannelActivity.get_cur_playinfo_success,mCurBoxPlayInfo:" + mCurBoxPlayInfo);

            // 保存当前机顶盒播放的节目
            SharedPreferencesUtil.setBoxCurPlayServiceDbId(this, mCurBoxPlayInfo.db_id);
            // The play flag is used once: it is cleared before message 17 plays the box's channel
            // on the phone.
            if (mGetBoxCurPlayInfoForPlay) {
                mGetBoxCurPlayInfoForPlay = false;
                mNewPlayInfo = mCurBoxPlayInfo;

                Log.d(TAG, "EpgChannelActivity.get_cur_playinfo_success,send PLAY_STREAM for Play");
                mHandler.sendEmptyMessage(17);
            }
        }
    }

    @Override
    public void get_cur_playinfo_failed() {
        Log.d(TAG, "EpgChannelActivity.get_cur_playinfo_failed");
        // Posts the toast through runOnUiThread so it shows on the UI thread from whichever thread
        // calls back.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(EpgChannelActivity.this, getString(R.string.err_code_request_channel_failed),
                        Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * 通过dmr进行的来自机顶盒播放流失败的回调
     */
    @Override
    public void playStreamErr(int err) {
        Log.d(TAG, "EpgChannelActivity.playStreamErr.err : " + err);
        // Passes the error code in arg1 as message 18, the same path PlayStreamTask failures take.
        Message msg = new Message();
        msg.what = 18;
        msg.arg1 = err;
        mHandler.sendMessage(msg);
    }

    /**
     * 来自机顶盒搜索服务状态变化的回调
     * @param status 搜索服务的状态
     */
    @Override
    public void onDvbScanStatusChange(InstaneouseCallback.GENADVBMsgCallback.ScanStatus status) {
        // Scan status changes are only logged.
        Log.d(TAG, "EpgChannelActivity.onDvbScanStatusChange");
    }

    /**
     * 来自机顶盒服务重置的回调
     */
    @Override
    public void onDvbServiceReset() {
        Log.d(TAG, "EpgChannelActivity.onDvbServiceReset: mIsResume = " + mIsResume);
        // A service reset leaves the activity through message 19, and only while resumed; when
        // paused the callback is dropped.
        if (mIsResume) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(19);
            } else {
                Log.d(TAG, "EpgChannelActivity.onDvbServiceReset: mHandler = null");
            }
        }
    }

    /**
     * 通过dmr进行的发送频道信息所作的回调
     * @param chanInfo 表示当前播放的频道信息
     * @param chanList 表示正在播放的频道附近的频道列表
     */
    @Override
    public void onChange(ChanInfo chanInfo, ArrayList<ChanInfo> chanList) {
        Log.d(TAG, "EpgChannelActivity.onChange.chanInfo : " + chanInfo);
        // A non-null chanInfo becomes the pending item, and a non-null chanList replaces the
        // playlist. A null chanInfo returns after updating the list, starting nothing.
        if (chanInfo != null) {
            mNewPlayInfo = mGetPlayInfo.getPlayInfo(chanInfo);
        }
        if (chanList != null) {
            mPlayList.clear();
            Log.d(TAG, "EpgChannelActivity.getPlayList 2");
            mPlayList.addAll(mGetPlayInfo.getPlayList(chanList));
        }
        if (chanInfo == null) {
            return;
        }
        // An unlocked channel plays through message 17. A locked one asks for the password first,
        // and mCheckPWDTag = 1 makes check_lock_pwd_success post message 17.
        if (chanInfo.lock == 0) {
            mHandler.sendEmptyMessage(17);
        } else {
            // A locked channel the box reports is played once the password is right.
            mCheckPWDTag = 1;
            // 弹出对话框要求输入密码
            new NesTVDialog(this, this, DialogType.EnterPWD, mWidth, mHeight, null).show();

        }
    }

    /**
     * 通过dmr进行的重调频道所作的回调
     */
    @Override
    public void zap_stream(String streamID) {
        if (mRcAction != null) {
            // "zap_tv_channel" is the tag message 18 gives StreamAlter dialogs for errors -2000
            // and -2001: it replays the current item and tunes the box to it. Any other tag
            // re-reads the box's channel without playing it.
            if (streamID.equals("zap_tv_channel")) {
                Log.d(TAG, "streamPlay 4");
                streamPlay(1);
                mRcAction.runChan(mCurPlayInfo.service_type, mCurPlayInfo.db_id);
            } else {
                mGetBoxCurPlayInfoForPlay = false;
                mRcAction.getCurPlayInfo();
            }
        }
    }

    /**
     * 修改电子指南成功的回调
     */
    @Override
    public void modify_epgrec_success() {
        // Message 8 shares its case with 12, so a successful guide-record change reloads the guide
        // list.
        mHandler.sendEmptyMessage(8);
    }

    /**
     * 修改电子指南失败的回调
     */
    @Override
    public void modify_epgrec_failed() {
        // Message 9 shows a failure toast only while the guide page is visible.
        mHandler.sendEmptyMessage(9);

    }

    /**
     * 更新频道列表的回调
     */
    @Override
    public void updateChanList(ArrayList<ChanInfo> chanList) {
        Log.d(TAG, "EpgChannelActivity.updateChanList.mFirstDownLoadChanList: " + mFirstDownLoadChanList);
        // The first non-null list fills the playlist. Later lists merge into the search list by
        // chan_num. Example: with rows 10..20, a list 1..9 is put in front and 21..30 appended,
        // while an overlapping 15..25 is dropped. With an empty search list both bounds are 0, so
        // a list 5..9 is appended.
        if (mFirstDownLoadChanList && chanList != null) {
            /** 如果是第一次刷新频道列表，获得playList */
            mFirstDownLoadChanList = false;
            mPlayList.clear();
            Log.d(TAG, "EpgChannelActivity.getPlayList 3");
            mPlayList.addAll(mGetPlayInfo.getPlayList(chanList));
        } else {
            /** 不是第一次刷新频道列表 */
            int firstNum = 0;
            int lastNum = 0;

            /** 新获取的频道列表中的第一个频道的号码 */
            int firstPartNum = 0;

            /** 新获取的频道列表中的最末尾频道的号码 */
            int lastPartNum = 0;

            if (mSearchList.size() != 0) {
                firstNum = mSearchList.get(0).chan_num;
                lastNum = mSearchList.get(mSearchList.size() - 1).chan_num;
            }
            if (chanList.size() != 0) {
                firstPartNum = chanList.get(0).chan_num;
                lastPartNum = chanList.get(chanList.size() - 1).chan_num;
            }

            if (firstNum > lastPartNum) {
                /** 已搜索到的频道的第一个页码号码大于当前页的最后一个频道的页码 */
                Log.d(TAG, "EpgChannelActivity.updateChanList.GET_ABOVE");
                mSearchList.addAll(0, chanList);
            } else if (lastNum < firstPartNum) {
                /** 已搜索到的频道的最后一页页码小于当前页的第一个频道的页码 */
                Log.d(TAG, "EpgChannelActivity.updateChanList.GET_BELOW");
                mSearchList.addAll(chanList);
            }
        }
        // Message 5 is posted in every case, so the adapter reloads even when a list was dropped.
        mHandler.sendEmptyMessage(5);
    }

    @Override
    public void refreshBtnUpdate(boolean boxFirstStart) {
        Log.d(TAG, "EpgChannelActivity.refreshBtnUpdate");
        // A refresh that is not the box's first start empties the search results on screen.
        if (!boxFirstStart) {
            /** 清空当前显示的频道列表 */
            mSearchList.clear();
            mSearchListAdapater.restItems(mSearchList);
        }
    }

    /**
     * 切台失败的回调
     */
    @Override
    public void run_chan_failed() {
        // Reports a failed channel change through message 16, which shows a toast.
        mHandler.sendEmptyMessage(16);
    }

    /**
     * 检查频道加密密码成功的回调
     */
    @Override
    public void check_lock_pwd_success() {
        Log.d(TAG, "EpgChannelActivity.check_lock_pwd_success");

        /** 跳转到管理频道界面 */
        if (mCheckPWDTag == 0) {
            // Tag 0 (set by the management button) opens channel management. Any other tag plays
            // mNewPlayInfo through message 17.
            startActivity(new Intent(EpgChannelActivity.this, ChanMgrActivity.class));
        } else {
            mHandler.sendEmptyMessage(17);
        }
    }

    /**
     * 搜索频道的监听
     */
    @Override
    public void onEditTextListener(String str) {
        // Needs a live connection and an RcAction, or the DisconUrl dialog is shown instead. Empty
        // text clears the results; other text starts a search whose pages come back through
        // updateChanList.
        if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
            if (str.equals("")) {
                mSearchList.clear();
                mSearchListAdapater.restItems(mSearchList);
            } else {
                mSearchChanTask.setUserStr(str);
                Log.d(TAG, "EpgChannelActivity.getCriticalChanNum 2");
                mSearchChanTask.getCriticalChanNum();
            }
        } else {
            // 提示前往配置界面
            new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
        }

    }

    /**
     * 点击确定时的回调
     */
    @Override
    public void onSureListener() {
        // Confirming runs the search with an empty user string.
        if (mSearchChanTask != null) {
            mSearchChanTask.setUserStr("");
            Log.d(TAG, "EpgChannelActivity.getCriticalChanNum 3");
            mSearchChanTask.getCriticalChanNum();
        }
    }

    /**
     * 处理列表加载、播放器和界面更新的消息
     */
    @Override
    public boolean handleMessage(Message msg) {
		// Returns early, counting the message as handled, when the window has no decor view.
		if (this.getWindow().getDecorView() == null){
			return true;
		}
        switch (msg.what) {
            case 18: // 播放流出错
                pb.setVisibility(View.GONE);
                try {
                    int err = msg.arg1;
                    Log.d(TAG, "EpgChannelActivity.PLAY_STREAM_ERR, err = " + NesErrCode.getNesErrString(err));

                    // -3004 only re-reads the box's channel without playing it. -3002 re-reads it
                    // with the play flag set and offers a StreamAlter dialog tagged
                    // "zap_rc_channel", which zap_stream treats as a re-read.
                    if (err == -3004) {
                        mGetBoxCurPlayInfoForPlay = false;
                        mRcAction.getCurPlayInfo();
                        break;
                    }

                    if (err == -3002) {
                        mGetBoxCurPlayInfoForPlay = true;
                        mRcAction.getCurPlayInfo();
                        new NesTVDialog( this , EpgChannelActivity.this, DialogType.StreamAlter,
                                mWidth, mHeight, new String[] { "zap_rc_channel",
                                        getString(mNesErrCode.getErrCode(err))}).show();
                    } else {
                        if (err == -2000 || err == -2001) {
                            new NesTVDialog( this , EpgChannelActivity.this, DialogType.StreamAlter,
                                    mWidth, mHeight, new String[] { "zap_tv_channel",
                                            getString(mNesErrCode.getErrCode(err))}).show();
                        } else if (err == -3003) {
                            // -3003 only closes an open error dialog.
                            if ((tipsDialog != null) && tipsDialog.isShowing()) {
                                tipsDialog.dismiss();
                            }
                        } else {
                            // Other codes replace any shown StreamErr dialog with a new one whose
                            // text comes from mNesErrCode. It is shown only while the activity is
                            // not finishing, and a missing string resource is caught below.
                            if ((tipsDialog != null) && tipsDialog.isShowing() && this != null && !this.isFinishing()) {
                                tipsDialog.dismiss();
                            }
                            tipsDialog = null;
                            tipsDialog = new NesTVDialog( this , EpgChannelActivity.this, DialogType.StreamErr,
                                    mWidth, mHeight, getString(mNesErrCode.getErrCode(err)));
                            
							if (this != null && ! this.isFinishing()) {
								tipsDialog.show();
							}
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    Log.d(TAG, "EpgChannelActivity.PLAY_STREAM_ERR.NotFoundException");
                }

                break;
            case 19: // 机顶盒服务重置
                // A service reset leaves the activity as if back were pressed.
                onBackPressed();
                break;
            case 17: // 播放流
                Log.d(TAG, "EpgChannelActivity.PLAY_STREAM.mNewPlayInfo: " + (mNewPlayInfo == null ? null : mNewPlayInfo.urls[mNewPlayInfo.curaud]));
                // Clicking the channel back button switches to the guide page through
                // setCurPageStatus before playback starts.
                mChanBackBtn.performClick();

                // The first play also starts the initial channel-list download for this item's
                // service type; the list arrives in updateChanList.
                if (mFirstDownLoadChanList && mNewPlayInfo != null) {
					mFirstChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.NormalChan, mNewPlayInfo.service_type);
					Log.d(TAG, "EpgChannelActivity.getCriticalChanNum 1");
					mFirstChanTask.getCriticalChanNum();
                }

                if (mNewPlayInfo != null) {
                    new PlayStreamTask().execute(mNewPlayInfo.db_id);
                } else {
                    Log.e(TAG, "EpgChannelActivity.PLAY_STREAM: mNewPlayInfo is null");
                }
                break;
            case 5: // 列表更新成功
                Log.d(TAG, "EpgChannelActivity.UPDATE_SUCCESS");
                // Message 5 rebuilds the rows from mSearchList. The following setSelection uses
                // mVisibleLastIndex - mVisibleItemCount + 1, which equals the first visible row
                // recorded in onScroll.
                mSearchListAdapater.restItems(mSearchList);

                /** 刷新后保持当前的滚动位置，避免列表重加载导致的定位在最开始 */
                mSearchListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            case 6: // 列表更新失败
                Log.d(TAG, "EpgChannelActivity.UPDATE_FAILED");
                loadfailedTxt.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                break;
            case 7: // 列表加载中
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 4: // 列表已全部加载
                Log.d(TAG, "EpgChannelActivity.UPDATE_END");
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (mChannelView.getVisibility() == View.VISIBLE) {
                    // The end-of-list toast appears only while the channel list page is visible.
                    Toast.makeText(EpgChannelActivity.this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
                }
                break;
            // Message 8 (guide record changed) and 12 (stream started) both reload the guide.
            case 8:
            case 12: // 更新电子指南
                Log.d(TAG, "EpgChannelActivity.UPDATE_EPG_SUCCESS");
                updateEpgList();
                break;
            case 9: // 修改电子指南失败
                if (mVideoEpgView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(EpgChannelActivity.this, R.string.modify_failure, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6003: // 播放器出错，最多重试5次
                // Errors 1 to 4 each trigger streamPlay(2). The fifth error leaves the loading
                // image shown with no replay, until a user action calls streamPlay(1).
                mPlayerErrorCount++;
                Log.d(TAG, "EpgChannelActivity.PLAYER_ERROR, mPlayerErrorCount = " + mPlayerErrorCount);

                if (mPlayerErrorCount < 5) {
                    Log.d(TAG, "streamPlay 1");
                    streamPlay(2);
                } else {
                    pb.setVisibility(View.GONE);
                    mLoadingBg.setVisibility(View.VISIBLE);
                }
                break;
            case 16: // 切台失败
                Log.d(TAG, "EpgChannelActivity.ZAP_CHAN_FAILED");
                Toast.makeText(this, getString(R.string.zap_chan_failed), Toast.LENGTH_SHORT).show();
                break;
            case 8001: // 隐藏音量亮度调节布局
                mVBRelativeLayout.setVisibility(View.GONE);
                break;

            /** MediaPlayer发来的消息 */
            case 6002: // 播放完成
                // An end caused by a user stop shows the loading image and clears the mark. Any
                // other end only logs, without replay.
                if (mStopPlayAction) {
                    mStopPlayAction = false;
                    mLoadingBg.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "streamPlay 2");
                }
                break;
            case 6001: // 播放器准备完成
                // Once prepared, the loading image is hidden.
                mLoadingBg.setVisibility(View.GONE);
                break;

            case 6004: // 开始缓冲
                // Buffering pauses the player only if it is playing, and shows the spinner with an
                // empty rate.
                if (mVV.isPlaying()) {
                    Log.d(TAG, "PLAYING: onInfo MEDIA_INFO_BUFFERING_START");
                    mVV.pause();
                    pb.setVisibility(View.VISIBLE);
                    loadRateView.setText("");
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case 6005: // 缓冲结束
                // When buffering ends the player restarts and the progress views hide, whatever
                // state the player had before.
                mVV.start();
                pb.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returns false for every handled message; the Handler has no handleMessage of its own.
        return false;
    }

    /**
     * 更新直播流的缓存百分比
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    	// Shows the spinner with the buffering percent, for example "45%".
    	pb.setVisibility(View.VISIBLE);
		loadRateView.setVisibility(View.VISIBLE);
		loadRateView.setText(percent + "%");
    }

    /**
     * 直播流播放过程中的信息反馈
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Code 700 is too frequent to log, so it is skipped.
        if (what != 700) {
            Log.d(TAG, "PLAY: onInfo, what = " + what + " ,extra = " + extra);
        }

        switch (what) {
            // The start and end of buffering become messages 6004 and 6005, so pausing and
            // resuming the view happen in handleMessage.
            case 701:
                Log.d(TAG, "PLAY: onInfo MEDIA_INFO_BUFFERING_START");
                mHandler.sendEmptyMessage(6004);
                break;
            case 702:
                Log.d(TAG, "PLAYING: onInfo MEDIA_INFO_BUFFERING_END");
                mHandler.sendEmptyMessage(6005);
                break;
            case 901:
                Log.d(TAG, "PLAYING: onInfo MEDIA_INFO_DOWNLOAD_RATE_CHANGED");
                break;
            case 1002:
                Log.d(TAG, "PLAYING: onInfo MEDIA_INFO_GET_CODEC_INFO_ERROR");
                // On 1002 the current selected-track URL is reloaded; the player state stays as it
                // was.
                mVV.stopPlayback();
                mVV.setVideoPath(mCurPlayInfo.urls[mCurPlayInfo.curaud]);
                break;
        }
        // Every info code is reported as handled.
        return true;
    }

    /**
     *	播放错误处理，交给handler重播
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "PLAY: onError what = " + what + " , extra = " + extra);
        // Marks the player IDLE so pauseAndResumePlay can restart, and hands the retry decision to
        // message 6003. Returning true reports the error as handled.
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mHandler.sendEmptyMessage(6003);
        return true;
    }

    /**
     * 播放完成的回调
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "PLAY: onCompletion, mPlayerStatus = " + mPlayerStatus);
        // IDLE before message 6002, which decides whether to show the loading image.
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mHandler.sendEmptyMessage(6002);
    }

    /**
     * 直播流播放准备
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "PLAY: onPrepared ");
        // Sets normal speed before the state becomes PREPARED; message 6001 hides the loading
        // image.
        mp.setPlaybackSpeed(1.0f);
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mHandler.sendEmptyMessageDelayed(6001, 0);
    }

    /**
     * 各界面点击事件的统一处理
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener for every button in all three pages, picked by view id.
            switch (v.getId()) {
            /** 电子指南页的事件处理 */
            /** 返回按钮 */
                case R.id.epg_back_btn:
                    onBackPressed();
                    break;
                /** 频道列表按钮 */
                case R.id.chanlist_btn:
                    // The channel list button sets the tag to 1 and sends this broadcast before
                    // showing the list; without an RcAction the DisconUrl dialog shows and the
                    // page stays.
                    mCheckPWDTag = 1;
                    if (mRcAction != null) {
                        Intent intent = new Intent("ACTION_CHECK_BOX_CUR_PLAY_SERVICE");
                        sendBroadcast(intent);

                        setCurPageStatus(PAGE_STATUS.PAGE_CHANNEL_LIST);
                    } else {
                        new NesTVDialog(EpgChannelActivity.this, null, DialogType.DisconUrl, mWidth, mHeight, null)
                                .show();
                    }
                    break;
                /** 收藏 */
                case R.id.fav_btn:
                    // Favourites need a started channel; the group menu is built for its db_id.
                    if (mCurPlayInfo != null) {
                        GroupPopupMenu mGroupPopupMenu = new GroupPopupMenu(EpgChannelActivity.this, null, mWidth,
                                mHeight, mCurPlayInfo.db_id, GroupPopupMenu.WhereShowPop.CENTER);
                        mGroupPopupMenu.show(v);
                    }
                    break;
                /** 显示播放列表界面 */
                case R.id.ib_playlist:
                    // Refreshes the box-channel mark in the playlist adapter before showing the
                    // panel, which replaces the playlist button, controls and channel name.
                    mChanPlaylistFragment.getPlaylistAdapter().setCurBoxPlayServiceDbId();
                    mChanPlaylistFragment.getPlaylistAdapter().notifyDataSetChanged();
                    mPlayListLayout.setVisibility(View.VISIBLE);
                    mPlayListButton.setVisibility(View.GONE);
                    mPlayControlLayout.setVisibility(View.GONE);
                    ServiceNameTxt.setVisibility(View.GONE);
                    break;

                /** 播放结束和暂停按键触发 */
                case R.id.start_stop_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: start_stop_btn");
                    pauseAndResumePlay();
                    break;

                /** 播放上一个直播流 */
                case R.id.play_pre_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: play_pre_btn");
                    playPre();
                    break;

                /** 播放下一个直播流 */
                case R.id.play_next_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: play_next_btn");
                    playNext();
                    break;

                /** 切换音轨 */
                case R.id.audio_switch_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: audio_switch_btn");
                    audioSwitch(v);
                    break;

                /** 重调频道 */
                case R.id.zap_chan_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: zap_chan_btn");
                    zapChan();
                    break;
                /** 切换全屏播放 */
                case R.id.screen_btn:
                    Log.d(TAG, "EpgChannelActivity.mOnClickListener: screen_btn");
                    changeVideoViewShow();
                    break;

                /** 频道列表页事件处理 */
                /** 返回按钮 */
                case R.id.chan_back_btn:
                    setCurPageStatus(PAGE_STATUS.PAGE_EPG);
                    break;
                /** 搜索按钮 */
                case R.id.search_btn:
                    setCurPageStatus(PAGE_STATUS.PAGE_CHANNEL_SEARCH);
                    break;
                /** 管理按钮 */
                case R.id.mgr_btn:
                    // When connected, tag 0 and a password dialog lead to channel management
                    // through check_lock_pwd_success. Without a connection or an RcAction,
                    // management opens directly.
                    mCheckPWDTag = 0;
                    if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
                        // 弹出对话框要求输入密码
                        new NesTVDialog(EpgChannelActivity.this, EpgChannelActivity.this, DialogType.EnterPWD, mWidth,
                                mHeight, null).show();

                    } else {
                        startActivity(new Intent(EpgChannelActivity.this, ChanMgrActivity.class));
                    }
                    break;

                /** 频道搜索页事件处理 */
                /** 返回按钮 */
                case R.id.search_back_btn:
                    setCurPageStatus(PAGE_STATUS.PAGE_CHANNEL_LIST);
                    break;
                /** 卫星按钮 */
                case R.id.satellite_btn:
                    // Opens the satellite list; its choice returns through the SatInfoListener
                    // this activity implements.
                    SatlistDialog satDialog = new SatlistDialog(EpgChannelActivity.this, mAppDel, mWidth, mHeight);
                    satDialog.show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 电子节目指南界面的TAB改变后的回调，同步切换pager页
     */
    private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            Log.d(TAG, "EpgChannelActivity.mOnTabChangeListener.onTabChanged");
            // Tab ids are "0" to "6" from initialVideoEpg, so parsing gives the page index the
            // pager moves to.
            mCurTab = Integer.valueOf(tabId);
            mPager.setCurrentItem(mCurTab);
        }
    };

    /**
     * 	电子节目指南界面的pager改变后的回调改变
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "EpgChannelActivity.mOnPageChangeListener.onPageSelected");
            // A page swipe updates mCurTab, selects the matching tab, and reloads the guide for
            // that day.
            mCurTab = position;
            Log.d(TAG, "EpgChannelActivity.mOnPageChangeListener.mCurTab : " + mCurTab);
            // Selecting the tab already current does nothing, so moving the tab here does not
            // bounce back to the pager.
            mEpgTabHost.setCurrentTab(position);
            updateEpgList();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * 搜索页面ListView的滚动事件的监听
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            // When scrolling stops with the last position (the footer, which getCount includes)
            // visible, the next page below is requested.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mSearchListView.getLastVisiblePosition() == (mSearchListView.getCount() - 1)) {
                    Log.d(TAG, "EpgChannelActivity.onScrollStateChanged.last");
                    chanDownload(ChannelTask.GetLocation.GET_BELOW);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mVisibleItemCount = visibleItemCount;
            // Example: first visible 10 and 6 visible rows give a last index of 15, and message 5
            // later selects 15 - 6 + 1 = 10.
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    /**
     * 搜索页面OnItemClick事件的监听
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "EpgChannelActivity.mOnItemClickListener.position: " + position);

            // Positions from size up belong to the footer and are ignored.
            if (position >= 0 && position < mSearchList.size()) {
                mChanInfo = mSearchList.get(position);
                mNewPlayInfo = mGetPlayInfo.getPlayInfo(mChanInfo);
                mPlayList.clear();
                Log.d(TAG, "EpgChannelActivity.getPlayList 1");
                // The whole search result becomes the playlist for previous/next.
                mPlayList.addAll(mGetPlayInfo.getPlayList(mSearchList));

                // An unlocked channel switches to the guide page and plays at once through
                // PlayStreamTask. A locked one asks for the password, and the tag set when search
                // opened then decides the result.
                if (mChanInfo.lock == 0) {
                	showSoftInput(false);
                    mVideoEpgView.setVisibility(View.VISIBLE);
                    mChannelView.setVisibility(View.GONE);
                    mSearchlistView.setVisibility(View.GONE);
                    new PlayStreamTask().execute(mChanInfo.db_id);
                } else {
                    new NesTVDialog( EpgChannelActivity.this, EpgChannelActivity.this, DialogType.EnterPWD,
                            mWidth, mHeight, null).show();
                }
            }
        }
    };

    private ListViewDragListener.OnDragCallbacks mOnDragCallbacks = new ListViewDragListener.OnDragCallbacks() {

        /**
         * 开始拖动
         */
        @Override
        public boolean startDrag(int id) {
            Log.d(TAG, "EpgChannelActivity.startDrag");
            // Every row may be dragged.
            return true;
        }

        /**
         * 向左拖动
         */
        @Override
        public void onDragLeft(ListView listView, int[] pos) {
            Log.d(TAG, "EpgChannelActivity.onDragLeft");
        }

        /**
         * 向右拖动
         */
        @Override
        public void onDragRight(ListView listView, int[] pos) {
            Log.d(TAG, "EpgChannelActivity.onDragRight");
            // Each dragged position inside the list is sent to the box as a channel change; the
            // last one also stays in mChanInfo.
            for (int i : pos) {
                if (i >= 0 && i < mSearchList.size()) {
                    mChanInfo = mSearchList.get(i);
                    if (mRcAction != null) {
                        mRcAction.runChan(mChanInfo.service_type, mChanInfo.db_id);
                    }
                }
            }
        }
    };

    /**
     * 向媒体服务器请求url链接，请求成功后，发送播放请求，如果失败，则发送播放出错的消息
     */
    public class PlayStreamTask extends AsyncTask<Integer, String, Void> implements RcActionCallback.GetStreamResourceCallback {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registers this task for the stream-resource result on the UI thread before the
            // background request, and shows the spinner.
            if (mRcAction != null) {
                mRcAction.setCallback(this);
            }
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "EpgChannelActivity.doInBackground.params : " + params[0]);
            if (mRcAction != null) {
                // Runs the request for the db_id on AsyncTask's background thread.
                mRcAction.getStreamResource(params[0]);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "EpgChannelActivity.onProgressUpdate.values[0] : " + values[0]);
            try {
                // Results come back through publishProgress, so this runs on the UI thread.
                // "stream_play" starts playback; any other value carries an error code.
                if (values[0].equals("stream_play")) {
                    Log.d(TAG, "streamPlay 5");
                    streamPlay(1);
                } else {
                    Log.d(TAG, "EpgChannelActivity.onProgressUpdate.values[1] : " + values[1]);
                    Message msg = new Message();
                    msg.what = 18;
                    // The error code travels as text and is parsed back here; a missing or
                    // non-numeric value lands in the catch below.
                    msg.arg1 = Integer.valueOf(values[1]);
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "EpgChannelActivity.Exception");
            }
        }

        @Override
        public void get_stream_resource_success() {
            Log.d(TAG, "EpgChannelActivity.get_stream_resource_success");
            // Success is passed on as "stream_play" so that streamPlay(1) runs on the UI thread.
            publishProgress(new String[] { "stream_play" });

        }

        @Override
        public void get_stream_resource_failed(int err) {
            Log.d(TAG, "EpgChannelActivity.get_stream_resource_failed.err : " + err);

            // Failure is passed on as "stream_alter" with the code as text, which onProgressUpdate
            // turns into message 18.
            publishProgress(new String[] { "stream_alter", String.valueOf(err) });
        }

    }

}
