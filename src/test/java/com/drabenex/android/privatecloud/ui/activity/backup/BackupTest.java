/*
 * Checks the contact and SMS backup screens against the cloud server. SQLite-backed providers from
 * PhoneProviders are registered on the contacts authority and on "sms", and every test starts
 * logged in as admin. Each flow clicks a screen button and waits for a toast or a row count.
 * Backup is button1 and restore is button2, and restore is checked by wiping the local store and
 * reading it back.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.drabenex.android.privatecloud.CloudTestBase;
import com.drabenex.android.privatecloud.ui.activity.account.LoginFetch;
import com.drabenex.android.privatecloud.ui.activity.backup.contact.BackupContactActivity;
import com.drabenex.android.smartRC.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BackupTest extends CloudTestBase {

	private ContentResolver resolver;

	@Before
	public void login() throws Exception {
		// The providers must be registered before any screen queries them; the resolver then
		// routes the ContactsContract and Telephony URIs to these tables.
		Robolectric.setupContentProvider(PhoneProviders.Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProviders.Sms.class, "sms");
		resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		LoginFetch login = new LoginFetch();
		login.setParams("admin", "123456");
		assertEquals(0, call(login));
	}

	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/**
	 * Waits up to 500 rounds of looper idle plus a 20 ms sleep. It does not fail on timeout; the
	 * assertions that follow do.
	 */
	private void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Makes one raw contact row, then a name data row and a phone data row that both point to it.
	 */
	private void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.putNull("account_type");
		long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
		values.clear();
		values.put("raw_contact_id", id);
		values.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put("data1", name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		// The ContentValues object is reused, so raw_contact_id carries over, while mimetype and
		// data1 are overwritten for the phone row.
		values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put("data1", number);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Test
	public void contactsAreBackedUpAndRestored() throws Exception {
		Activity screen = Robolectric.setupActivity(BackupContactActivity.class);
		screen.findViewById(R.id.button2).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// Restoring before any backup exists shows the no-backup message.
		assertEquals(screen.getString(R.string.back_up_no_back), ShadowToast.getTextOfLatestToast());

		addContact("Anna", "13800138000");
		addContact("Ben", "13900139000");
		// The toast is reset so the await below waits for the new toast and does not match the
		// earlier one.
		ShadowToast.reset();
		screen.findViewById(R.id.button1).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Backed up 2", ShadowToast.getTextOfLatestToast());

		// The provider's delete clears both contact tables whatever the URI, which leaves nothing
		// local before the restore.
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		screen.findViewById(R.id.button2).performClick();
		await(() -> count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) == 2);
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name");
		cursor.moveToFirst();
		// Column 1 of the /contacts view is display_name (column 0 is _id), and the first row must
		// be Anna.
		assertEquals("Anna", cursor.getString(1));
		cursor.close();
		assertEquals(2, count(ContactsContract.Contacts.CONTENT_URI));
	}

	@Test
	public void smsAreBackedUpAndRestored() throws Exception {
		// The returned provider instance is kept so the test can reach its database directly.
		PhoneProviders.Sms store = Robolectric.setupContentProvider(PhoneProviders.Sms.class, "sms");
		ContentValues sms = new ContentValues();
		sms.put("address", "10086");
		sms.put("body", "See you at eight");
		sms.put("date", 1700000000000L);
		sms.put("type", 1);
		sms.put("read", 1);
		resolver.insert(Telephony.Sms.CONTENT_URI, sms);
		Activity screen = Robolectric.setupActivity(BackupSMSActivity.class);
		screen.findViewById(R.id.button1).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Backed up 1", ShadowToast.getTextOfLatestToast());

		// a backup whose reading of the messages fails uploads nothing over the stored one
		store.db.execSQL("alter table sms rename to hidden");
		ShadowToast.reset();
		screen.findViewById(R.id.button1).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.back_up_retry), ShadowToast.getTextOfLatestToast());
		store.db.execSQL("alter table hidden rename to sms");

		resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
		screen.findViewById(R.id.button2).performClick();
		// The restore is complete once the single message is back in the emptied table.
		await(() -> count(Telephony.Sms.CONTENT_URI) == 1);
		Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, new String[] {"body"}, null, null, null);
		cursor.moveToFirst();
		assertEquals("See you at eight", cursor.getString(0));
		cursor.close();
	}
}
