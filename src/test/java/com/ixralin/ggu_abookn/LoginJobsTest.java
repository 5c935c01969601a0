package com.ixralin.ggu_abookn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	android.content.Context app = RuntimeEnvironment.getApplication();

	loginActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class, launch).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("auto", next.getStringExtra("mode"));
		return Robolectric.buildActivity(loginActivity.class, next).setup().get();
	}

	@Test
	public void firstRunShowsLoginScreenBehindPrivacyNotice() {
		loginActivity a = start();
		TextView link = a.findViewById(R.id.maintext1);
		assertEquals("Q&A 바로가기", link.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.idedit).getVisibility());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.login_string4), shadowOf(d).getTitle().toString());
	}
}
