/*
 * Holds helpers and one runnable test that drive the app's real start-up on Robolectric against
 * the local SchoolServer. device prepares the server, the ANDROID_ID and the adapter address.
 * launch runs Xidstory_main for its intent. signIn types and taps. await and click idle the main
 * looper so callbacks and dialog clicks take effect. rows prints a table of xid_menu as text.
 * LoginJobsTest imports all of these statically.
 */
package com.ixralin.ggu_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The app's start on Robolectric, its Android host here: mvn -B test -Dtest=XidstoryStart -Dxid.id=ID -Dxid.pw=PASSWORD */
@RunWith(RobolectricTestRunner.class)
public class XidstoryStart {
	/** The device: the stand-in server, an ANDROID_ID and the Bluetooth address that Android 6+ reports. */
	static void device() throws Exception {
		SchoolServer.start();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent that the launcher activity Xidstory_main starts. */
	static Intent launch() {
		// Going through the manifest's launcher intent runs Xidstory_main.onCreate, which sets
		// did. The intent it starts is then returned.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class, launcher).setup().get();
		return shadowOf(main).getNextStartedActivity();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 150 times with 100 ms sleeps, so about 15 seconds at most. Each round idles
		// the main looper so that responses from other threads are handled. On timeout it returns
		// without failing.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// One last idle runs any tasks queued after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog other than the progress spinner. */
	static AlertDialog dialog() {
		// Walks the shown dialogs from newest to oldest and skips ProgressDialog. The cast assumes
		// every other shown dialog is an AlertDialog.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
			if (!(ShadowDialog.getShownDialogs().get(i) instanceof ProgressDialog)) return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
		return null;
	}

	/** Taps a button of the latest dialog; the dialog hands the tap on through the main looper. */
	static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void signIn(loginActivity a, String id, String pw) {
		((EditText) a.findViewById(R.id.idedit)).setText(id);
		((EditText) a.findViewById(R.id.passedit)).setText(pw);
		a.findViewById(R.id.loginbuttonb).performClick();
	}

	/**
	 * Opens the app's database by file name. A missing table makes the query throw, which is
	 * reported as a "(none)" row. Each row joins its columns with " | ", and a null column prints
	 * as null.
	 */
	static String rows(String table) {
		StringBuilder out = new StringBuilder();
		SQLiteDatabase db = app().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		try (Cursor c = db.rawQuery("select * from " + table, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : " | ").append(c.getString(i));
				out.append('\n');
			}
		} catch (RuntimeException e) {
			out.append("(none)\n");
		}
		db.close();
		return out.toString();
	}

	@Test
	public void start() throws Exception {
		device();
		loginActivity a = Robolectric.buildActivity(loginActivity.class, launch()).setup().get();
		AlertDialog privacy = dialog();
		// The privacy dialog appears only on first run, so the click depends on whether it is
		// showing.
		if (privacy != null && privacy.isShowing()) click(DialogInterface.BUTTON_POSITIVE);
		signIn(a, System.getProperty("xid.id", ""), System.getProperty("xid.pw", ""));
		String notice = app().getString(R.string.all_message35);
		// Stops when the screen closes, a new dialog appears, or a toast other than the
		// notice-only one shows.
		await(() -> a.isFinishing() || dialog() != privacy
				|| ShadowToast.getTextOfLatestToast() != null && !notice.equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog d = dialog();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("dialog: " + (d != privacy && d != null && d.isShowing() ? shadowOf(d).getTitle() : "none"));
		System.out.println("screen closed: " + a.isFinishing());
		for (String table : new String[]{"xid_log2", "roll_book_subject", "hnoticedbs1"})
			System.out.print("== " + table + "\n" + rows(table));
	}
}
