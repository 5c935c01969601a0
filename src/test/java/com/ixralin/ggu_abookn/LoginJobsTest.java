/*
 * Robolectric tests of loginActivity. Each one reaches the screen through the intent Xidstory_main
 * starts, then checks views, toasts, dialogs, the xid_menu database, the xidpref preferences and
 * Xidstory_main's statics. Because statics outlive an activity, device resets them before each
 * test, and the local SchoolServer answers from its account file. The helpers build on each other:
 * open launches the screen, agreed also accepts the privacy notice, and signedIn also signs in and
 * waits for the screen to finish.
 */
package com.ixralin.ggu_abookn;

import static com.ixralin.ggu_abookn.XidstoryStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** One test for each thing the login screen does, then the error paths, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The tests set this adapter address, then expect it in xid_log3 and Xidstory_main.mac_id.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";

	@Before
	public void device() throws Exception {
		Xidstory_main.mac_id = "";
		Xidstory_main.mac_name = null;
		Xidstory_main.xidid = "";
		Xidstory_main.psokchk = "0";
		loginActivity.t = null;
		loginActivity.newversion1 = "";
		loginActivity.popcnt = "0";
		XidstoryStart.device();
	}

	loginActivity open() {
		// setup runs create, start and resume, so whatever the screen shows on launch is already
		// there when this returns.
		return Robolectric.buildActivity(loginActivity.class, launch()).setup().get();
	}

	/** The login screen of a device whose user agreed to the privacy notice, past the discoverable request. */
	loginActivity agreed() {
		loginActivity a = open();
		// Accepting the notice makes the screen ask for discoverability. Clearing the started
		// activities keeps that request from being read as the next activity a test checks.
		click(DialogInterface.BUTTON_POSITIVE);
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	loginActivity signedIn(String id, String pw) throws Exception {
		loginActivity a = agreed();
		signIn(a, id, pw);
		// A successful sign-in finishes the screen. If it never finishes, await gives up after
		// about 15 seconds and lets the caller's assertions fail.
		await(a::isFinishing);
		return a;
	}

	void awaitToast(int count) throws Exception {
		// Counts every toast shown so far, so a second toast with the same text is still told
		// apart from the first.
		await(() -> ShadowToast.shownToastCount() >= count);
	}

	/** Taps 로그인 with that id: the message shows and no request goes out (no progress dialog). */
	void refusedBeforeSending(String id, int message) {
		loginActivity a = agreed();
		signIn(a, id, "hak1234");
		assertEquals(text(message), toast());
		// The progress dialog field stays null, which these tests take to mean that no request was
		// sent.
		assertNull(a.dlgProgress);
	}

	/** A device whose user agreed to the notice and signed in as that account before. */
	void saved(String id, String pw) {
		// Leaves the tables the app would have written after agreeing and signing in, so the
		// screen finds a saved account. create table fails if a table already exists, so this runs
		// once per test.
		SQLiteDatabase db = app().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		db.execSQL("create table privacy(privacy TEXT,gita TEXT)");
		db.execSQL("insert into privacy(privacy) values('ok')");
		db.execSQL("create table xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT)");
		db.execSQL("insert into xid_log2(xid_id,xid_pass) values(?,?)", new Object[]{id, pw});
		db.close();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String text(int id) {
		return app().getString(id);
	}

	String one(String sql) {
		// The trim removes the trailing newline, so a one-row table compares as a single line and
		// an empty table gives "".
		return XidstoryStart.rows(sql).trim();
	}

	@Test
	public void startOpensTheLoginScreenAndKeepsAutooff() {
		loginActivity a = open();
		// The ANDROID_ID that device set, which Xidstory_main.onCreate copied into did.
		assertEquals("9774d56d682e549c", Xidstory_main.did);
		TextView link = a.findViewById(R.id.maintext1);
		assertEquals("Q&A 바로가기", link.getText().toString());
		// Exactly one underline span must overlap the first three characters of the link.
		assertEquals(1, ((Spanned) link.getText()).getSpans(0, 3, UnderlineSpan.class).length);
		assertEquals("로그인", ((Button) a.findViewById(R.id.loginbuttonb)).getText().toString());
		assertNotNull(a.findViewById(R.id.passedit));
		// Launch is expected to leave one moptions row with autooff set to 1.
		assertEquals("autooff | 1", one("moptions"));
	}

	@Test
	public void privacyNoticeOnFirstRunOnly() {
		loginActivity a = open();
		// Until the user agrees, the inputs and the sign-in button stay hidden.
		assertEquals(View.GONE, a.findViewById(R.id.idedit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loginbuttonb).getVisibility());
		AlertDialog d = dialog();
		assertEquals(text(R.string.login_string4), shadowOf(d).getTitle().toString());
		assertEquals(text(R.string.pstring), shadowOf(d).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.idedit).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.passedit).getVisibility());
		// Agreement is saved as ok with gita null, which is how the next open knows to skip the
		// dialog.
		assertEquals("ok | null", one("privacy"));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// A second open must show no new dialog, so the count of shown dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		loginActivity again = open();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(View.VISIBLE, again.findViewById(R.id.idedit).getVisibility());
	}

	@Test
	public void bluetoothDeviceRegisteredAndMadeDiscoverableAskedAgainWhenCancelled() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(ADDRESS);
		BluetoothAdapter.getDefaultAdapter().setName("Galaxy S24");
		loginActivity a = open();
		click(DialogInterface.BUTTON_POSITIVE);
		// The xid_log3 row holds a sequence number, the adapter address, the adapter name and two
		// null columns.
		assertEquals("1 | " + ADDRESS + " | Galaxy S24 | null | null", one("xid_log3"));
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
		// Cancelling the discoverable request is expected to make the screen ask again at once.
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void signInKeepsAccountTimetableEditPeriodsAndState() throws Exception {
		loginActivity a = signedIn("20261234", "hak1234");
		assertTrue(a.isFinishing());
		// After sign-in, the adapter's name is expected to be the user id.
		assertEquals("20261234", BluetoothAdapter.getDefaultAdapter().getName());
		assertEquals("1 | 20261234 | hak1234 | 김학생 | 9774d56d682e549c | Android | 1", one("xid_log2"));
		// The regex strips every "digits | " group, so a row such as "1 | vave | 1" becomes "vave
		// | 1". This drops the generated numbers.
		assertEquals("vave | 1\nsound | 1\nsoundfile | 1", one("xid_push").replaceAll("\\d+ \\| ", ""));
		String timetable = one("roll_book_subject");
		// Course codes from rollbook, rollbooksang and the season list all land in
		// roll_book_subject. They are matched by substring, so the columns around them are not
		// pinned.
		assertTrue(timetable, timetable.contains("| 2026-20-CSE101-01-A | 자료구조 |"));
		assertTrue(timetable, timetable.contains("| rollbook | 2026-20-CSE101-01 | N"));
		assertTrue(timetable, timetable.contains("| rollbook | 2026-20-CSE202-02-B |"));
		assertTrue(timetable, timetable.contains("| seasonSugangInfoList | 2026-25-GEN100-01 |"));
		// One edit-period row in the table and one EditRuleClass in m_edit.
		assertEquals("1 | 202620 | 1 | 20260901 | 20261220 | 20260901 | 20261220", one("roll_book_edit"));
		assertEquals(1, Xidstory_main.m_edit.size());
		assertEquals("1 | 00:1A:7D:DA:71:13 | 20261234 | null | null", one("xid_log3"));
		SharedPreferences pref = app().getSharedPreferences("xidpref", Context.MODE_PRIVATE);
		assertEquals("20261234", pref.getString("id", null));
		assertEquals("컴퓨터공학과", pref.getString("deptnm", null));
		// SchoolServer sends a random PHPSESSID in every response, so only the cookie's presence
		// is checked.
		assertNotNull(pref.getString("cookie_PHPSESSID", null));
		assertEquals("김학생", Xidstory_main.xidname);
		assertEquals("2026", Xidstory_main.hyear);
		assertEquals("2", Xidstory_main.hsemester);
		assertEquals(1, Xidstory_main.studentgubun);
	}

	@Test
	public void typingMoreThan19CharactersIsCut() {
		loginActivity a = agreed();
		EditText id = a.findViewById(R.id.idedit), pw = a.findViewById(R.id.passedit);
		// Twenty characters typed, nineteen kept, and a toast for each field. This shows the limit
		// is 19 for both the id and the password.
		id.setText("abcdefghijklmnopqrst");
		assertEquals(text(R.string.all_message17), toast());
		assertEquals("abcdefghijklmnopqrs", id.getText().toString());
		pw.setText("12345678901234567890");
		assertEquals(text(R.string.all_message18), toast());
		assertEquals("1234567890123456789", pw.getText().toString());
	}

	@Test
	public void savedAccountSignsInByItself() throws Exception {
		signedIn("prof01", "gyo1234");
		// Clearing xidid and reopening must sign in from the saved account without any typing,
		// with the progress dialog shown at once.
		Xidstory_main.xidid = "";
		loginActivity a = open();
		assertNotNull(a.dlgProgress);
		await(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("prof01", Xidstory_main.xidid);
		// This account gets studentgubun 2, while the student account gets 1.
		assertEquals(2, Xidstory_main.studentgubun);
		assertTrue(one("roll_book_subject").contains("| 2026-20-CSE101-01 |"));
		assertTrue(one("roll_book_subject").contains("| 2026-25-CSE300-01 | 캡스톤디자인 |"));
	}

	@Test
	public void noticeOnlyAccountDownloadsNoticesAndSurveys() throws Exception {
		loginActivity a = signedIn("notice01", "gong1234");
		assertTrue(a.isFinishing());
		// This toast marks the notice-only path, which SchoolServer takes for accounts flagged
		// notice_only.
		assertEquals(text(R.string.all_message35), toast());
		String surveys = one("sresearch");
		// The survey title is stored percent-encoded, just as it was received.
		assertTrue(surveys, surveys.startsWith("1 | 301 | notice01 | %EA%B0%95"));
		assertTrue(surveys, surveys.contains("2 | 302 | notice01 |"));
		String notices = one("hnoticedbs1");
		assertTrue(notices, notices.contains("| 20261201 | 5001 |"));
		assertTrue(notices, notices.contains("| 20261210 | 5002 |"));
		// The last column is 0 here, against 1 for the student sign-in.
		assertEquals("1 | notice01 | gong1234 | 박직원 | 9774d56d682e549c | Android | 0", one("xid_log2"));
		assertEquals("박직원", Xidstory_main.xidname);
		assertEquals("학생지원팀", Xidstory_main.xiddeptnm);
		assertEquals("010-4444-5555", Xidstory_main.xidtelno);
	}

	@Test
	public void newerServerVersionPromptsUpdateInTheMarket() throws Exception {
		loginActivity a = agreed();
		signIn(a, "staff02", "up1234");
		// Waits until the newest non-progress dialog carries the update title.
		await(() -> text(R.string.login_string1).equals(String.valueOf(shadowOf(dialog()).getTitle())));
		AlertDialog d = dialog();
		assertEquals(text(R.string.login_string1), shadowOf(d).getTitle().toString());
		assertEquals(text(R.string.all_message23), shadowOf(d).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The positive button opens the store page for the app's package id.
		assertEquals("market://details?id=com.ixralin.ggu_abookn", market.getDataString());
	}

	@Test
	public void preSignInReturnsLoginResult() throws Exception {
		signedIn("20261234", "hak1234");
		// hsemester is cleared so the test can show that the prelogin run sets it again. That run
		// ends with RESULT_OK and gubun login rather than moving on.
		Xidstory_main.hsemester = null;
		Intent pre = launch().putExtra("mode", "prelogin");
		loginActivity a = Robolectric.buildActivity(loginActivity.class, pre).setup().get();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("login", shadowOf(a).getResultIntent().getStringExtra("gubun"));
		assertEquals("2", Xidstory_main.hsemester);
	}

	@Test
	public void qnaLinkOpensHelpDesk() {
		loginActivity a = agreed();
		a.findViewById(R.id.maintext1).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Only the start of the help-desk address is checked.
		assertTrue(help.getDataString().startsWith("http://qna.helpdesk.example/"));
	}

	@Test
	public void tappingBackgroundHidesKeyboard() {
		loginActivity a = agreed();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(a.findViewById(R.id.passedit), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// A tap on the background view is expected to hide the soft keyboard.
		a.findViewById(R.id.imageline).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void backLeavesTheApp() {
		loginActivity a = agreed();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Back both finishes the screen and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// 오류 경로

	@Test
	public void unknownIdAndWrongPasswordAreRefused() throws Exception {
		loginActivity a = agreed();
		signIn(a, "nobody", "hak1234");
		// SchoolServer answers NoUser for an unknown id and NoIdPass for a wrong password. The
		// screen is expected to show the same message for both, stay open and save nothing. The ""
		// result means xid_log2 exists but holds no rows.
		awaitToast(1);
		assertEquals(text(R.string.all_message22), toast());
		signIn(a, "20261234", "wrong12");
		awaitToast(2);
		assertEquals(text(R.string.all_message22), toast());
		assertFalse(a.isFinishing());
		assertEquals("", one("xid_log2"));
	}

	@Test
	public void shortIdIsNotSent() {
		// A two-character id is refused on the device.
		refusedBeforeSending("ab", R.string.all_message19);
	}

	@Test
	public void noDeviceIdIsRefused() {
		// Clears the ANDROID_ID that device set. Xidstory_main runs later inside open, so did ends
		// up null.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		refusedBeforeSending("20261234", R.string.all_message21);
	}

	@Test
	public void noNetworkIsRefused() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the mobile and the Wi-Fi network are reported as disconnected.
		for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		refusedBeforeSending("20261234", R.string.chmsg_str4);
	}

	@Test
	public void noBluetoothIsRefused() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		refusedBeforeSending("20261234", R.string.all_message16);
	}

	@Test
	public void serverDownIsReported() throws Exception {
		loginActivity a = agreed();
		// The request fails at the network level. The error toast is expected and the progress
		// dialog must be dismissed. The next test's device call starts the server again.
		SchoolServer.stop();
		signIn(a, "20261234", "hak1234");
		awaitToast(1);
		assertEquals(text(R.string.all_message1), toast());
		assertFalse(a.dlgProgress.isShowing());
	}

	@Test
	public void declinedPrivacyNoticeClosesTheScreen() {
		loginActivity a = open();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// The result is "" and not "(none)", so the privacy table exists but has no row.
		assertEquals("", one("privacy"));
	}

	@Test
	public void declinedUpdateLeavesTheApp() throws Exception {
		loginActivity a = agreed();
		signIn(a, "staff02", "up1234");
		await(() -> text(R.string.login_string1).equals(String.valueOf(shadowOf(dialog()).getTitle())));
		// Declining the update both finishes the screen and kills the process.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void autoSignInWithoutBluetoothAddressWaitsForTheAdapter() {
		saved("20261234", "hak1234");
		// At create, the adapter has no address and is off. The address is set before start, so
		// the screen is expected to show the Bluetooth message, switch the adapter on, then take
		// the address into mac_id and xid_log3.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<loginActivity> c = Robolectric.buildActivity(loginActivity.class, launch()).create();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(ADDRESS);
		c.start().resume();
		// Runs the callbacks that were posted during resume.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text(R.string.all_message16), toast());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(ADDRESS, Xidstory_main.mac_id);
		assertTrue(one("xid_log3").contains(ADDRESS));
	}

	@Test
	public void autoSignInWithoutBluetoothStops() {
		saved("20261234", "hak1234");
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		loginActivity a = open();
		assertEquals(text(R.string.all_message16), toast());
		// With no Bluetooth support, the saved-account sign-in stops at the message and the screen
		// stays open.
		assertFalse(a.isFinishing());
	}
}
