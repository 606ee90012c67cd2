package com.drabenex.android.mediaplayer.activity;

import android.app.Activity;

/**
 * Base of the DLNA screens.
 */
public abstract class BaseActivity extends Activity {
}
