/*
 * Stores the account and cookies in the private SharedPreferences file xidpref. The sign-in test
 * reads the id, deptnm and cookie_PHPSESSID back from this file.
 */
package com.ixralin.ggu_abookn;

import android.content.Context;
import android.content.SharedPreferences;

// 쿠키와 로그인 계정 저장
public class XidPreference {
	SharedPreferences pref;

	public XidPreference(Context context)
	{
		pref = context.getSharedPreferences("xidpref", Context.MODE_PRIVATE);
	}

	/**
	 * Each cookie takes three keys built from the cookie_ prefix and its name. Storing the same
	 * name again overwrites all three. commit() writes before returning.
	 */
	public void put_cookie(String name, String value, String domain, String path)
	{
		pref.edit().putString("cookie_" + name, value)
			.putString("cookie_" + name + "_domain", domain)
			.putString("cookie_" + name + "_path", path)
			.commit();
	}

	/**
	 * All eight values go into one edit, so a single commit writes them together.
	 */
	public void put_main_value(String id, String pass, String name, String did, String gubun, String deptnm,
			String mac_id, String mac_name)
	{
		pref.edit().putString("id", id)
			.putString("pass", pass)
			.putString("name", name)
			.putString("did", did)
			.putString("gubun", gubun)
			.putString("deptnm", deptnm)
			.putString("mac_id", mac_id)
			.putString("mac_name", mac_name)
			.commit();
	}
}
