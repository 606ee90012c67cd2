/*
 * Caches one list row's name text, delete and action buttons, and round progress bar.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.widget.Button;
import android.widget.TextView;

import com.drabenex.android.privatecloud.tool.RoundProgressBar;

class MyHolder {
	TextView taskName;
	Button deleteButton;
	Button button;
	RoundProgressBar mRoundProgressBar1;
}
