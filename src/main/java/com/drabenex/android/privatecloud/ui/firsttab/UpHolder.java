/*
 * Caches one list row's info and name texts, delete and action buttons, and round progress bar.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.widget.Button;
import android.widget.TextView;

import com.drabenex.android.privatecloud.tool.RoundProgressBar;

class UpHolder {
	TextView taskInfo;
	TextView taskName;
	Button deleteButton;
	Button button;
	RoundProgressBar mRoundProgressBar1;
}
