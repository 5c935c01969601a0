/*
 * The launcher activity holds app-wide session state in static fields and at once hands off to
 * loginActivity in auto mode. Other screens read and write these statics, and they keep their
 * values for as long as the process lives. For that reason the tests reset several of them before
 * each case. MainURL and writedata are static helpers that need no instance.
 */
package com.ixralin.ggu_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;

// 시작 화면: 앱 전체가 함께 쓰는 상태를 들고 로그인 화면을 연다
public class Xidstory_main extends Activity {
	public static String mac_id = "";
	public static String mac_name;
	public static String xidid = "";
	public static String xidpass = "";
	public static String xidname;
	public static String xiddeptnm;
	public static String xidshinname;
	public static String xidtelno;
	public static String did;
	public static String psokchk = "0";
	public static String autooff;
	public static String hyear;
	public static String hsemester;
	public static String ipyear;
	public static String ipmonth;
	public static String ipday;
	public static int studentgubun;
	public static int groupmodi;
	public static PersistentCookieStore myCookieStoremain;
	/**
	 * This stays null until sign-in assigns it. After a successful sign-in the tests expect one
	 * entry.
	 */
	public static ArrayList<EditRuleClass> m_edit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 기기 식별번호
		did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// 저장된 계정이 있으면 자동 로그인
		Intent intent = new Intent(this, loginActivity.class);
		// The mode extra picks loginActivity's flow. The tests also launch it with prelogin.
		intent.putExtra("mode", "auto");
		startActivity(intent);
	}

	// 서버 주소
	public static String MainURL(Context context, String id)
	{
		return context.getString(R.string.mainurl);
	}

	public static void writedata(String tag, String msg)
	{
		// Always logs at info level under the caller's tag.
		Log.i(tag, msg);
	}
}
