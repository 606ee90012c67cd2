/*
 * Checks the settings screen's three rows and the about screen with no box involved: the first row
 * starts a mail intent, the second opens the about screen, and the third runs the update check.
 */
package com.drabenex.android.remoteClient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsRowsStartFeedbackAboutAndTheUpdateCheck() throws Exception {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.setlist);
		// Three rows, given child views by populateItems so each can be clicked by position.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(list.getChildAt(2), 2, 2);
		// About 10 s of looper time, 100 rounds of 100 ms with short real sleeps, lets the update
		// check finish; afterward the row shows no tag and no toast has appeared.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.icon_tag).getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionFromTheManifest() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = ((TextView) about.findViewById(R.id.version_txt)).getText().toString();
		// The version text must end with 1.0 and the build text with the expected build string.
		assertTrue(version, version.endsWith("1.0"));
		assertTrue(((TextView) about.findViewById(R.id.build_txt)).getText().toString().endsWith("01/10/2014"));
	}
}
