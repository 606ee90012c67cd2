/*
 * Stand-in for the Vitamio media player library (a renderer, not rebuilt): it needs no native
 * libraries, so it is always initialized.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
