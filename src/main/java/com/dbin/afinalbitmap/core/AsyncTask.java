package com.dbin.afinalbitmap.core;

/**
 * The image loader's background task: Android's AsyncTask, with executeOnExecutor on every
 * version.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
