/*
 * Base activity for channel screens that reloads data when the channel database changes, or defers
 * the reload until the next resume. onDatabaseChanged(true) posts WHAT_UPDATE_DATA at once; false
 * marks the data stale, and onResume then posts the same message, so subclasses only implement
 * updateData.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drabenex.android.remoteClient.callback.InstaneouseCallback;

abstract public class ChanBaseActivity extends Activity implements InstaneouseCallback.GenaDtvDatabaseCallback {

    protected final int WHAT_UPDATE_DATA = 100;
    /**
     * True means no reload is pending; it is false only after a database change arrives with
     * false.
     */
    protected boolean isUpdateDataAlready = true;
    /**
     * The message is handled on the thread that created the activity, so updateData always runs
     * there.
     */
    protected Handler updateDataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_DATA:
                    updateData();
                    break;
            }
        };
    };

    abstract protected void updateData();

    @Override
    public void onDatabaseChanged(boolean isLasteView) {
        this.isUpdateDataAlready = isLasteView;
        if (this.isUpdateDataAlready) {
            updateDataHandler.sendEmptyMessage(WHAT_UPDATE_DATA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isUpdateDataAlready) {
            isUpdateDataAlready = true;
            updateDataHandler.sendEmptyMessage(WHAT_UPDATE_DATA);
        }
    }
}
