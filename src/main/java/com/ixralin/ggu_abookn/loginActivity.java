/*
 * Drives the login screen: it takes an id and password, works out a device identifier from the
 * Bluetooth adapter, and posts a JSON payload, passed through shinc.sencrypt, to rb_login.php
 * under the base address from Xidstory_main.MainURL. Three entry points build that request: the
 * login button, onResume when the intent's mode extra is "auto", and prelogin() for mode
 * "prelogin". An Ok reply rebuilds tables of the xid_menu SQLite database with user, course and
 * edit-window data and ends in a numeric version check, while a PsOk reply chains getresearchdata
 * and then getpsdata, which end with the same check. State is shared through static fields of
 * Xidstory_main such as mac_id, mac_name, xidid and studentgubun, and through the xid_log2 table
 * of saved credentials and the single-row xid_log3 address cache. onResume waits for the one-time
 * privacy consent from pri() before any automatic login.
 */
package com.ixralin.ggu_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loginActivity extends Activity {
	/**
	 * pri() sets this to 1 while the privacy consent dialog is pending, and accepting the dialog
	 * sets it back to 0. onResume returns early while it is 1, so no automatic login runs behind
	 * the dialog.
	 */
	int priv = 0;
	/**
	 * Shared by every request in this class: payloads go out through sencrypt, login replies come
	 * back through sdecrypt, and the getpsdata and getresearchdata replies use sdecryptutf.
	 */
	kisa shinc;
	EditText idedit;
	EditText passedit;
	Button loginbutton;
	LinearLayout imgline;
	/**
	 * Polls the Bluetooth adapter with message what 0. It re-posts itself every second until the
	 * adapter reports enabled, then records the address and name once. pri() and the auto path of
	 * onResume start it, and onDestroy removes any pending message.
	 */
	Handler handler3;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Id handed to showDialog and removeDialog; onCreateDialog builds dlgProgress only for this
     * id.
     */
    final int DEFAULT_PROGRESS_BAR = 1;
    /**
     * Only assigned inside onCreateDialog, so every dismiss call relies on
     * showDialog(DEFAULT_PROGRESS_BAR) having run earlier in the same flow.
     */
    ProgressDialog dlgProgress;
	
	TextView maintext1;

	/**
	 * Static, so one Toast is reused across calls and instances; toastshow swaps its text instead
	 * of queuing a new toast per message.
	 */
	static Toast	t;
	/**
	 * Latest version string the server reports in android_version. An empty or null value is read
	 * as "1.0" at compare time, so no update prompt follows when the server sends none, unless the
	 * installed version is below 1.0.
	 */
	static String newversion1 = "";
	/**
	 * Installed versionName. It is read in onCreate, sent inside the receive field, and compared
	 * numerically against newversion1 with Double.parseDouble.
	 */
	static String oldversion="";
	static String packname = "";
	/**
	 * Stays "0" until newversion first runs, which sets it to "1". Being static, it stays "1" for
	 * the life of the process, so the update dialog is offered at most once per process.
	 */
	static String popcnt = "0";
	
	/**
	 * Shows mt as a short toast, creating the shared Toast on first use with this activity as
	 * context and reusing it afterwards.
	 */
	public void toastshow(String mt)
	{
		if(t==null)
		{
			t = Toast.makeText(this, mt, Toast.LENGTH_SHORT);
		}
		else
		{
			t.setText(mt);
		}
		t.show();
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Setup order matters: views are looked up and listeners attached before the Bluetooth
		// adapter is fetched. A device without Bluetooth returns early at that point, and
		// everything after it, including the moptions defaults, is then skipped.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		try
		{
			loginbutton = (Button) findViewById(R.id.loginbuttonb);
		
			
			idedit = (EditText) findViewById(R.id.idedit);
			passedit=(EditText) findViewById(R.id.passedit);
			imgline=(LinearLayout) findViewById(R.id.imageline);
			
		
			maintext1=(TextView) findViewById(R.id.maintext1);
			maintext1.setText(Html.fromHtml("<u>Q&A 바로가기</u>"));
			CookieSyncManager.createInstance(this);
		}
		catch(Exception e)
		{
			// A failed lookup only surfaces as a toast with the exception message; the remaining
			// setup still runs.
			toastshow(e.getMessage());
		}
		
	
		// 암복호객체생성
		shinc = new kisa();
		try {
			// versionName of this package; if the lookup throws, oldversion keeps its previous
			// static value.
			oldversion = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		handler3 = new Handler() {
            public void handleMessage(Message msg) {
                // mBluetoothAdapter is assigned only near the end of onCreate and stays null on
                // devices without Bluetooth, so a message arriving before that, or on such a
                // device, is dropped without re-posting.
                if (mBluetoothAdapter == null) return;
                // While Bluetooth is off the handler schedules itself again one second later, so a
                // single sendEmptyMessage keeps polling until the user or enable() turns the
                // adapter on.
                if (!mBluetoothAdapter.isEnabled()) {
                    // 자신에게 메세지를 1초 뒤에 보낸다.
                	handler3.sendEmptyMessageDelayed(0, 1000);
                } else {
                	// Clears any other queued what-0 messages, so when several callers started
                	// polling, the address is still captured only once.
                	handler3.removeMessages(0);
                	Xidstory_main.mac_id=mBluetoothAdapter.getAddress();
                	// These three values are treated as having no usable hardware address. The
                	// adapter is then renamed to the logged-in id so that the device name itself
                	// identifies the user, and mac_name follows it.
                	if(Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android") || Xidstory_main.mac_id.equals(""))
                	{
                		mBluetoothAdapter.setName(Xidstory_main.xidid);
                		Xidstory_main.mac_name=Xidstory_main.xidid;
                	}
                	else
                	{
                		Xidstory_main.mac_name=mBluetoothAdapter.getName();
                	}
                	// 콜론이 4개 이상이면 실제 MAC 주소로 판단
                	int ccount=0;
                	// Counts colons one character at a time. For example "AA:BB:CC:DD:EE:FF" gives
                	// 5 and is cached, while "Android" gives 0 and is not written to xid_log3.
                	for(int i=0;i<Xidstory_main.mac_id.length();i++)
                	{
                		if(Xidstory_main.mac_id.substring(i, i+1).equals(":"))
                		{
                			ccount++;
                		}
                	}
                	if(ccount>=4)
                	{
                		try{
                    		if(!Xidstory_main.mac_id.equals("02:00:00:00:00:00"))
                    		{
    	            			// xid_log3 is dropped and recreated before the insert, so it
    	            			// always holds exactly one row; every reader takes the first row
    	            			// as the cached address.
    	            			SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
    	            			String sqlc3 = "drop table if exists xid_log3";
    	                        mydb.execSQL(sqlc3);
    	            			sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
    	            					+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
    	            			
    	            			mydb.execSQL(sqlc3);
    	            			
    	            			sqlc3 = "insert into xid_log3(mac_id,mac_nm) values(?,?);";
    	            			mydb.execSQL(sqlc3, new Object[]{Xidstory_main.mac_id, String.valueOf(Xidstory_main.mac_name)});
    	            			
    	            			mydb.close();
                    		}
    	            	} catch (Exception e) {
    	    				// Database failures are only logged; the discoverability setup below
    	    				// still runs.
    	    				Log.e("error1",e.getMessage());
    	            	}
                		 try {
                			 // setDiscoverableTimeout and setScanMode are looked up by reflection
                			 // and called with timeout 0 and SCAN_MODE_CONNECTABLE_DISCOVERABLE,
                			 // so the device stays discoverable. If either lookup or call throws,
                			 // the catch asks the system instead.
                			 Method method = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setDiscoverableTimeout", int.class);
                             if (method != null)
                             method.invoke(BluetoothAdapter.getDefaultAdapter(), 0);
                			 Method method2 = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setScanMode", int.class);
                             if (method2 != null)
                             method2.invoke(BluetoothAdapter.getDefaultAdapter(), BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                         }
                         catch (Exception e)
                         {
                             // Fallback that asks the system for discoverable mode with duration
                             // 0. The result arrives in onActivityResult, which repeats the
                             // request whenever it is cancelled.
                             Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                             mIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
                             startActivityForResult(mIntent,0);
                         }               	        
                	}
                }
            }
		};
		// The filter hard-caps both fields at 20 characters, and the watchers below cut them
		// further to 19.
		idedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)}); 
		passedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		idedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Once the text passes 19 characters, for example on typing the 20th, this shows a
				// warning, cuts the text to its first 19 characters and puts the cursor at the
				// end. The setText call fires this listener again with 19 characters, which no
				// longer passes the check, so it does not loop.
				if(arg0.length()>19)
				{
					toastshow(getText(R.string.all_message17).toString());
					idedit.setText(idedit.getText().toString().substring(0, 19));
					int pos = idedit.getText().toString().length(); 
					idedit.setSelection(pos);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		passedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Same 19-character cut as the id field, with the password warning text.
				if(arg0.length()>19)
				{
					toastshow(getText(R.string.all_message18).toString());
					passedit.setText(passedit.getText().toString().substring(0, 19));
					int pos = passedit.getText().toString().length(); 
					passedit.setSelection(pos);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		maintext1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the help page in whatever app handles ACTION_VIEW for that address.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://qna.helpdesk.example/index.html?scCode=10030"));
				startActivity(browserIntent);
			}
		});
		
		imgline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the image area hides the soft keyboard. The password field's window
				// token serves for either field, since both share the window.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passedit.getWindowToken(), 0);
			}
		});
		
		loginbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// get_internet returns true when neither mobile data nor Wi-Fi is connected, so in
				// that case the click stops here after its toast.
				if(get_internet()==true) return;
				// Each field needs at least 3 characters; the checks above 20 repeat the filter
				// limit.
				if(idedit.getText().length()<3)
				{
					toastshow(getText(R.string.all_message19).toString());
					return;
				}
				if(passedit.getText().length()<3)
				{
					toastshow(getText(R.string.all_message20).toString());
					return;
				}
				if(idedit.getText().length()>20)
				{
					toastshow(getText(R.string.all_message17).toString());
					return;
				}
				if(passedit.getText().length()>20)
				{
					toastshow(getText(R.string.all_message18).toString());
					return;
				}
				
				try {
        			// Reads the cached address from xid_log3 before building the request. Column 0
        			// is the autoincrement sun, so columns 1 and 2 are mac_id and mac_nm. A cached
        			// row overrides the value onCreate took from the adapter.
        			SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        			String sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
        					+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
        			
        			mydb.execSQL(sqlc3);
        			Cursor c3 = mydb.rawQuery("select * from xid_log3", null);
        			c3.moveToFirst();
        			
        			if (c3.getCount() != 0) {
        				//첫번째 콜렉션에서 가져오기
        				Xidstory_main.mac_id = c3.getString(1);
        				Xidstory_main.mac_name = c3.getString(2);
        			}
        			c3.close();
        			mydb.close();
            	} catch (Exception e) {
    				Log.e("error2",e.getMessage());
            	}
				// onCreate stores "-1" when there is no adapter and "0" when the adapter has no
				// address. Only the no-adapter case blocks the login, with a toast.
				if(Xidstory_main.mac_id.equals("-1") || Xidstory_main.mac_id.equals("0"))
				{
					if (mBluetoothAdapter==null)
					{
						toastshow(getText(R.string.all_message16).toString());
						return;
					}
				}
				

				// A missing name defaults to "Android", so the URL encoding and logging later on
				// have a value.
				if(Xidstory_main.mac_name==null)
				{
					Xidstory_main.mac_name="Android";
				}
				
				String  value="";
				
		        // Spaces and double quotes are stripped from the id, so an id typed as a b"c is
		        // sent as abc. The same cleaned id is used for the server base address, for the
		        // request and for everything saved after success.
		        final String idstr=idedit.getText().toString().replaceAll(" ", "").replaceAll("\"", "");
		        
		        // 서버 주소
		        String urlstr=Xidstory_main.MainURL(getApplicationContext(), idstr);
		        
		        urlstr+="rb_login.php";
				final String pass=passedit.getText().toString();
				final String did=Xidstory_main.did;
				
				// Xidstory_main.did must already be set; without it the login is refused with a
				// toast.
				if(did==null)
				{
					toastshow(getText(R.string.all_message21).toString());
					return;
				}
				// A placeholder or empty address is replaced by the literal "Android", and the
				// adapter name and mac_name take the id. The server therefore receives a stable
				// name for devices without a readable address.
				if(Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android")|| Xidstory_main.mac_id.equals("") )
				{
					mBluetoothAdapter.setName(idstr);
					Xidstory_main.mac_id="Android";
					Xidstory_main.mac_name=idstr;
				}
				
				// Request body fields are duser_id, the URL-encoded duser_pw, device_id,
				// device_gubun, mac_id, receive and mac_name. A JSON or encoding error only logs,
				// and whatever was put so far is still sent.
				JSONObject jallp2 = new JSONObject();
				
	            try {
					jallp2.put("duser_id", idstr);
					// The password is URL-encoded inside the JSON. The same encoded form is what
					// gets saved to xid_log2 and to the preferences, and onResume decodes it back
					// into the field.
					jallp2.put("duser_pw", URLEncoder.encode(pass,"UTF-8"));
					// A desk user is reported as "pc" with an empty device id; everyone else is
					// reported as "Android" with did.
					if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
					{
						jallp2.put("device_id", "");
						jallp2.put("device_gubun", "pc");
					}
					else
					{
						jallp2.put("device_id", did);
						jallp2.put("device_gubun", "Android");
					}
					jallp2.put("mac_id", Xidstory_main.mac_id);
					// receive joins the installed version, the model and the OS release with
					// dashes, for example 2.1-Pixel 5-13.
					jallp2.put("receive", oldversion+"-"+ Build.MODEL + "-" + Build.VERSION.RELEASE);
					String mac_temp="";
					if(Xidstory_main.mac_name!=null)
					{
						mac_temp=URLEncoder.encode(Xidstory_main.mac_name,"UTF-8");
					}
					
					// The limit counts encoded characters. Each Hangul syllable is 3 UTF-8 bytes
					// and becomes 9 characters, so a 14-syllable name encodes to 126 characters
					// and is cut to 40.
					if(mac_temp.length()>40)
					{
						mac_temp=mac_temp.substring(0, 40);
					}
					
					jallp2.put("mac_name", mac_temp);
				} catch (JSONException e) {
					Log.e("error3",e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Log.e("error4",e.getMessage());
				}
				try {
					// If encoding the payload fails, value stays empty and the request is still
					// posted.
					value = shinc.sencrypt(jallp2.toString());
				} catch (UnsupportedEncodingException e) {
					Log.e("error5",e.getMessage());
				}
				// Trace entries through Xidstory_main.writedata record the click, the identifiers
				// sent, and the adapter's scan mode and state.
				Xidstory_main.writedata("login", "loginclick");
				Xidstory_main.writedata("login", "device_id"+did);
				Xidstory_main.writedata("login", "mac_name"+Xidstory_main.mac_name);
				Xidstory_main.writedata("login", "mac_id"+Xidstory_main.mac_id);
				Xidstory_main.writedata("login", "ScanMode="+Integer.toString(mBluetoothAdapter.getScanMode()));
				Xidstory_main.writedata("login", "State="+Integer.toString(mBluetoothAdapter.getState()));
	       
		        // 서버 연결
		        RequestParams params = new RequestParams();
		        // The whole payload travels as a single form field named key.
		        params.put("key", value);
		        // 클라이언트 객체 생성
		        AsyncHttpClient client = new AsyncHttpClient();
				try {
			        // A fresh PersistentCookieStore is stored in Xidstory_main.myCookieStoremain
			        // before the post, so the success handler can copy the cookies the server sets
			        // into XidPreference.
			        Xidstory_main.myCookieStoremain = new PersistentCookieStore(getApplicationContext());
			        client.setCookieStore(Xidstory_main.myCookieStoremain);
			    } catch (Exception e) {
				    Log.e("trace",e.getMessage());
				}
		        // Button logins wait up to 25 seconds; the automatic login in onResume keeps the
		        // client default.
		        client.setTimeout(25000);
				
				// Must run before the post, because both callbacks dismiss dlgProgress, which
				// exists only after onCreateDialog has built it.
				showDialog(DEFAULT_PROGRESS_BAR);
		        client.post(urlstr, params, new AsyncHttpResponseHandler()
		        {
		            @Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		            {
		            	String response ="";
		            	// removeDialog after dismiss discards the managed dialog, so the next
		            	// showDialog builds a new one.
		            	dlgProgress.dismiss();
		            	removeDialog(DEFAULT_PROGRESS_BAR);
		            	if(responseBody!=null)
		            	{
		            		try {
								response = shinc.sdecrypt(new String(responseBody));
							} catch (UnsupportedEncodingException e) {
								Log.e("error6",e.getMessage());
							}
		            	}
		            	// An empty or undecodable reply gets a toast. Parsing the empty string
		            	// then throws a JSONException, which the outer catch logs, so nothing else
		            	// happens.
		            	if(response.equals(""))
		            	{
		            		toastshow(getText(R.string.all_message1).toString());
		            	}

		            	Log.e("login",response);
		            	try
		            	{
		            		JSONObject jallp = new JSONObject(response);
		            		JSONObject jallp2 = jallp.getJSONObject("xidedu");

		            		String xmsg=jallp2.getString("xmsg");
		            		
		            		// Branches on xmsg. PsOk saves the id and the encoded password and
		            		// chains getresearchdata, while NoUser and NoIdPass show the same
		            		// message. Any value other than Ok, PsOk included, stops here.
		            		if (xmsg.equals("PsOk"))
		            		{
		            			Xidstory_main.psokchk="1";
		            			toastshow(getText(R.string.all_message35).toString());
		            			Xidstory_main.xidid=idstr;
		            			Xidstory_main.xidpass=URLEncoder.encode(pass,"UTF-8");
		            			getresearchdata();
		            		}
		                	else if(xmsg.equals("NoUser"))
		                	{
		                		toastshow(getText(R.string.all_message22).toString());                		
		                	}
		                	else if(xmsg.equals("NoIdPass"))
		                	{
		                		toastshow(getText(R.string.all_message22).toString());                		
		                	}
		                	if(!xmsg.equals("Ok"))
		                	{
		                		return;
		                	}
		                	Xidstory_main.psokchk="0";
		                	JSONObject juser = jallp.getJSONObject("xuser");
		                	
		                	String realname=juser.getString("USER_NM");
		                	
		                	// The value is discarded. getString throws when mcount is missing,
		                	// which aborts the rest of the handler through the JSONException
		                	// catch.
		                	jallp2.getString("mcount");
		            		JSONObject jallp3 = juser.getJSONObject("device_Info");
		                	String smac_id=jallp3.getString("mac_id");
		                	
		                	// MAC 주소가 없으면 저장
		                	if((Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android") || Xidstory_main.mac_id.equals(""))&& !smac_id.equals("02:00:00:00:00:00")&& !smac_id.equals("Android"))
		                	{
		                		Xidstory_main.mac_id=smac_id;
		                		
				    			SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
				    			String sqlc3 = "drop table if exists xid_log3";
				                mydb.execSQL(sqlc3);
				    			sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
				    					+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
				    			
				    			mydb.execSQL(sqlc3);
				    			
				    			sqlc3 = "insert into xid_log3(mac_id,mac_nm) values(?,?);";
				    			mydb.execSQL(sqlc3, new Object[]{Xidstory_main.mac_id, String.valueOf(Xidstory_main.mac_name)});
				    			
				    			mydb.close();
		                		
		                	}
		                	
		                	String usergubun=juser.getString("CLSF1_NM");
		                	String deptnm=juser.getString("DEPT_NM");
		                	newversion1=juser.getString("android_version");
		                	
		                	
		                	// Maps CLSF1_NM to studentgubun: the first listed value gives 0, the
		                	// second 2, the third 9 and any other value 1. A value of 0 skips the
		                	// course import below.
		                	if(usergubun.equals("직원"))
	            			{
	            				Xidstory_main.studentgubun=0;
	            			}
		                	else if(usergubun.equals("교수"))
		                	{
		                		Xidstory_main.studentgubun=2;
		                	}
		                	else if(usergubun.equals("테스트"))
		                	{
		                		Xidstory_main.studentgubun=9;
		                	}
	            			else
	            			{
	            				Xidstory_main.studentgubun=1;
	            			}
		                	
		            		
		                	// xid_log2, xid_mgroup, xid_sosok and roll_book_subject are dropped
		                	// and rebuilt so they hold only this login's data. The other tables
		                	// are created only if missing and keep their rows.
		                	SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		                	String sqlc = "drop table if exists xid_log2";
		                	mydb.execSQL(sqlc);
		                	sqlc = "drop table if exists xid_mgroup";
		                	mydb.execSQL(sqlc);
		                	sqlc = "drop table if exists xid_sosok";
		                	mydb.execSQL(sqlc);
		                	sqlc="drop table if exists roll_book_subject";
		                	mydb.execSQL(sqlc);
		                	//최대한 테이블 초기화 지웠다가 다시 하도록....
		                	sqlc = "create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT"
		                			+ ",xid_gubun TEXT,xid_sgubun TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc = "create table if not exists xid_push(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",gubun TEXT,val TEXT);";
		                	mydb.execSQL(sqlc);

		                	sqlc = "create table if not exists roll_book_subject(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",sno TEXT,scode TEXT,sname TEXT,spid TEXT,spname TEXT,sclassroom TEXT,sweek TEXT,sstarttime TEXT,sendtime TEXT,sstartdate TEXT,senddate TEXT,sclass TEXT,sgubun TEXT,sdcode TEXT,sedit TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="drop table if exists iam";
		                	mydb.execSQL(sqlc);
		                	sqlc = "CREATE TABLE if not exists iam (sun INTEGER PRIMARY KEY AUTOINCREMENT"
									+ ",id TEXT,name TEXT,device_id TEXT,device_gubun TEXT)";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists roll_book_user2(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,rid TEXT,rname TEXT,macid TEXT,rdate TEXT,rtime TEXT,rstatus TEXT,rsayu TEXT,did TEXT,dgubun TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists roll_book_mac(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,rid TEXT,rname TEXT,macid TEXT,rdate TEXT,rtime TEXT,rstatus TEXT,rsayu TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists roll_book_macdel(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,rid TEXT,rname TEXT,macid TEXT,rdate TEXT,rtime TEXT,rstatus TEXT,rsayu TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc = "CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)";
		                	
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists classtime2(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_semester_num TEXT,sugang_week_info_num TEXT,rdate TEXT,rstime TEXT,retime TEXT,sugang_order TEXT,week_attend_policy TEXT,week_attend_detail TEXT);";
		                	mydb.execSQL(sqlc);
		                	
		                	sqlc = "CREATE TABLE if not exists moption4(okey TEXT,ovalue1 TEXT,ovalue2 TEXT,ovalue3 TEXT,ovalue4 TEXT,ovalue5 TEXT,ovalue6 TEXT,ovalue7 TEXT"+
		                	",ovalue8 TEXT,ovalue9 TEXT,ovalue10 TEXT,ovalue11 TEXT,ovalue12 TEXT,ovalue13 TEXT,ovalue14 TEXT,ovalue15 TEXT)";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists offline(sun INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,time TEXT,url TEXT,param TEXT,result TEXT,gita TEXT);";
		                	mydb.execSQL(sqlc);
		                	
		                	XidPreference pref=new XidPreference(getApplicationContext());
		            		// Copies each cookie's name, value, domain and path into
		            		// XidPreference; getCookies() is called again for every field of every
		            		// cookie.
		            		for (int s = 0; s < Xidstory_main.myCookieStoremain.getCookies().size(); s++) {
		                        // 쿠키를 SharedPreferences에 쿠키 쓰기
		                        pref.put_cookie(Xidstory_main.myCookieStoremain.getCookies().get(s).getName(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getValue(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getDomain(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getPath());
		                        Log.e("name",Xidstory_main.myCookieStoremain.getCookies().get(s).getName());
		            		}
		            		
		            		pref.put_main_value(idstr,URLEncoder.encode(pass,"UTF-8"),realname,did,Integer.toString(Xidstory_main.studentgubun),deptnm
		            				,Xidstory_main.mac_id,Xidstory_main.mac_name);
		            		Log.e("id1",idstr);
		            		Log.e("id2",Xidstory_main.xidid);
		            		// Xidstory_main.xidid still holds the previous id here, because it is
		            		// overwritten just after. When a different non-empty id was logged in
		            		// before, hnoticedbs1 is emptied so the earlier user's notices do not
		            		// remain.
		            		if(!Xidstory_main.xidid.equals("") && !Xidstory_main.xidid.equals(idstr))
		            		{
		            			sqlc = "drop table if exists hnoticedbs1";
		                    	mydb.execSQL(sqlc);
		                    	sqlc = "CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)";
		                    	mydb.execSQL(sqlc);
							}
	            			// Session state for the rest of the app; groupmodi is set to 1 on
	            			// every successful login.
	            			Xidstory_main.xidid=idstr;
	            			Xidstory_main.xidname=realname;
	            			Xidstory_main.xidpass=URLEncoder.encode(pass,"UTF-8");
	            			Xidstory_main.xiddeptnm=deptnm;
	                    	Xidstory_main.groupmodi=1;
	                    	
		                    sqlc="create table if not exists roll_book_edit(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_semester_num TEXT,current_modify_date_num TEXT,modify_start_date TEXT,modify_end_date TEXT,modify_sugang_start_date TEXT,modify_sugang_end_date TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc = "insert into xid_log2(xid_id ,xid_pass,xid_name,xid_reid"
		            			+ ",xid_gubun,xid_sgubun) values(?,?,?,?,?,?);";
		            			// xid_log2, just recreated, gets one row: the id, the encoded
		            			// password, the name, the device id in xid_reid, "Android" and the
		            			// category. onResume reads columns 1 and 2 from it to refill the
		            			// fields.
		            			mydb.execSQL(sqlc, new Object[]{idstr, URLEncoder.encode(pass,"UTF-8"), realname, did, "Android", Integer.toString(Xidstory_main.studentgubun)});
		            			sqlc = "insert into iam(id ,name,device_id,device_gubun) values(?,?,?,?);";
			            		mydb.execSQL(sqlc, new Object[]{idstr, realname, did, "Android"});
		            			
		                    		// Push settings are seeded only when xid_push is empty, with
		                    		// three rows whose val is "1". Existing choices survive later
		                    		// logins because this table is never dropped here.
		                    		Cursor cursor=mydb.rawQuery("select * from xid_push", null);
		                        	cursor.moveToFirst();
		                        	// 푸시 설정이 없을 경우 기본값 저장
		                        	if(cursor.getCount()==0)
		                        	{
		                        		sqlc = "insert into xid_push(gubun,val) values(\""
		        	            			+ "vave" + "\",\"" + "1" + "\");";
		        	            			mydb.execSQL(sqlc);
		        	            		sqlc = "insert into xid_push(gubun,val) values(\""
			        	            			+ "sound" + "\",\"" + "1" + "\");";
			        	           		mydb.execSQL(sqlc);
			        	           	sqlc = "insert into xid_push(gubun,val) values(\""
			        	           			+ "soundfile" + "\",\"" + "1" + "\");";
			        	           		mydb.execSQL(sqlc);
		                        	}
		                        	// Reads the current year and semester from rollbooksang into
		                        	// Xidstory_main.hyear and hsemester.
		                        	JSONObject jallp4 = jallp.getJSONObject("rollbooksang");
		                        	if(jallp4 != null)
		                        	{
										Xidstory_main.hyear = jallp4.getString("sugang_year");
										String semcode = jallp4.getString("sugang_semester");
										// 학기 번호가 길면 5~6번째 자리로 학기 구분
										String sugang_semester_num = jallp4.getString("sugang_semester_num");
										// When sugang_semester_num is longer than 5 characters,
										// its characters at indexes 4 and 5 override
										// sugang_semester; for example 20242000 yields "20", which
										// maps to hsemester "2". "1" and "10" give "1", and "15"
										// and "25" give the summer and winter session labels. Any
										// other code leaves hsemester unchanged.
										if(sugang_semester_num.length()>5)
										semcode=sugang_semester_num.substring(4, 6);
										if(semcode!=null)
										{
											if(semcode.equals("1") || semcode.equals("10"))
		    							  	{
										  		// 1학기일경우
												Xidstory_main.hsemester = "1";
											}
											else if(semcode.equals("15"))
											{
												// 여름계절일경우
												Xidstory_main.hsemester = "여름계절";
											}
											else if(semcode.equals("2") || semcode.equals("20"))
											{
												// 2학기일경우
												Xidstory_main.hsemester = "2";
											}
											else if(semcode.equals("25"))
											{
		    									// 겨울계절일경우
		    									Xidstory_main.hsemester = "겨울계절";
		    								}
										}
										else
										{
											Xidstory_main.hsemester = "1";
										}
										
		    							// m_edit is rebuilt on every login. Each window's four
		    							// dates are cut to their first 8 characters, for example
		    							// 20240301093000 becomes 20240301. Only windows whose
		    							// semester equals the current sugang_semester_num are
		    							// kept.
		    							JSONArray jAllaut = jallp4.getJSONArray("currentModifyDateDBList");
		    							int jcount=jAllaut.length();
		    							Xidstory_main.m_edit = new ArrayList<EditRuleClass>(1);
		    							for(int j=0;j<jcount;j++)
		    							{
		    								String modify_semester_num=jAllaut.getJSONObject(j).getString("sugang_semester_num");
		    								String current_modify_date_num=jAllaut.getJSONObject(j).getString("current_modify_date_num");
		    								String modify_start_date=jAllaut.getJSONObject(j).getString("modify_start_date");
		    								String modify_end_date=jAllaut.getJSONObject(j).getString("modify_end_date");
		    								String modify_sugang_start_date=jAllaut.getJSONObject(j).getString("modify_sugang_start_date");
		    								String modify_sugang_end_date=jAllaut.getJSONObject(j).getString("modify_sugang_end_date");
		    								if(modify_start_date.length()>8)
		    								{
		    									modify_start_date=modify_start_date.substring(0, 8);
		    								}
		    								if(modify_end_date.length()>8)
		    								{
		    									modify_end_date=modify_end_date.substring(0, 8);
		    								}
		    								if(modify_sugang_start_date.length()>8)
		    								{
		    									modify_sugang_start_date=modify_sugang_start_date.substring(0, 8);
		    								}
		    								if(modify_sugang_end_date.length()>8)
		    								{
		    									modify_sugang_end_date=modify_sugang_end_date.substring(0, 8);
		    								}
		    								if(sugang_semester_num.equals(modify_semester_num))
		    								{
		    									Xidstory_main.m_edit.add(new EditRuleClass(modify_semester_num,current_modify_date_num,modify_start_date,modify_end_date,modify_sugang_start_date,modify_sugang_end_date));
		    									// Upsert keyed by semester and
		    									// current_modify_date_num. A missing pair is
		    									// inserted and an existing one gets its four dates
		    									// updated, so repeated logins do not duplicate
		    									// windows.
		    									Cursor cursoredit=mydb.rawQuery("select * from roll_book_edit where sugang_semester_num=? and current_modify_date_num=?", new String[]{modify_semester_num, current_modify_date_num});
		    	    			            	cursoredit.moveToFirst();
		    	    			            	if(cursoredit.getCount()==0)
		    	    			            	{
		    			                			sqlc = "insert into roll_book_edit (sugang_semester_num ,current_modify_date_num ,modify_start_date ,modify_end_date ,modify_sugang_start_date ,modify_sugang_end_date) values(?,?,?,?,?,?);";
		    			                			mydb.execSQL(sqlc, new Object[]{modify_semester_num, current_modify_date_num, modify_start_date, modify_end_date, modify_sugang_start_date, modify_sugang_end_date});
		    			                			
		    	    			            	}
		    	    			            	else
		    	    			            	{
		    	    			            		sqlc = "update roll_book_edit set modify_start_date=? ,modify_end_date=? ,modify_sugang_start_date=? ,modify_sugang_end_date=?";
			    			                			sqlc+=" where sugang_semester_num=? and current_modify_date_num=? ";
			    			                			mydb.execSQL(sqlc, new Object[]{modify_start_date, modify_end_date, modify_sugang_start_date, modify_sugang_end_date, modify_semester_num, current_modify_date_num});
		    	    			            	}
		    	    			            	cursoredit.close();
		    								}
		    							}
		                        	}
					            	
				            		// Courses are imported only when studentgubun is not 0. Three
				            		// lists go into roll_book_subject, each row tagged in sgubun
				            		// with the list it came from.
				            		if(Xidstory_main.studentgubun!=0)
				            		{
				            			JSONArray jAll = jallp.getJSONArray("rollbook");
				            			JSONArray jAll2 = jallp.getJSONArray("seasonSugangInfoList");
				            			JSONArray jAll3 = jallp.getJSONArray("seasonSugangInfoListForProAndStu");

										
				            			int rcount=jAll.length();
				            			for(int i4=0;i4<rcount;i4++)
				            			{
				            				String scode2 = jAll.getJSONObject(i4).getString("sugang_code");
				            				// 수강코드의 마지막 구간을 뺀 코드
				            				String[] codeparts = scode2.split("-");
				            				// sdcode drops the last dash-separated part, so
				            				// "A-B-C-D" becomes "A-B-C". A code with no dash stays
				            				// whole, since the loop adds nothing after the first
				            				// part.
				            				if(codeparts.length>0)
				            				{
												scode2=codeparts[0];
												for(int i3=1;i3<codeparts.length-1;i3++)
												{
													scode2=scode2+"-"+codeparts[i3];
												}
				            				}
				            				// is_complete is optional and stays empty when
				            				// missing; only rollbook rows fill sedit with it.
				            				String iscomplete = "";
				            				if (jAll.getJSONObject(i4).has("is_complete")) {
				            					iscomplete = jAll.getJSONObject(i4).getString("is_complete");
				            				}
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode,sedit) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll.getJSONObject(i4).getString("sugang_code"),
				                			jAll.getJSONObject(i4).getString("sugang_name"),
				                			jAll.getJSONObject(i4).getString("professor_id"),
				                			jAll.getJSONObject(i4).getString("professor_name"),
				                			jAll.getJSONObject(i4).getString("class_room"),
				                			jAll.getJSONObject(i4).getString("sugang_week"),
				                			jAll.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll.getJSONObject(i4).getString("sugang_class"),
				                			"rollbook",
				                			scode2,
				                			iscomplete});
				            			}
				            			// Season rows keep the full sugang_code as sdcode and
				            			// leave sedit empty.
				            			int rcount2=jAll2.length();
				            			for(int i4=0;i4<rcount2;i4++)
				            			{
				            				String scode2 = jAll2.getJSONObject(i4).getString("sugang_code");
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll2.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll2.getJSONObject(i4).getString("sugang_code"),
				                			jAll2.getJSONObject(i4).getString("sugang_name"),
				                			jAll2.getJSONObject(i4).getString("professor_id"),
				                			jAll2.getJSONObject(i4).getString("professor_name"),
				                			jAll2.getJSONObject(i4).getString("class_room"),
				                			jAll2.getJSONObject(i4).getString("sugang_week"),
				                			jAll2.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll2.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll2.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll2.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll2.getJSONObject(i4).getString("sugang_class"),
				                			"seasonSugangInfoList",
				                			scode2});
				            			}
				            			rcount2=jAll3.length();
				            			for(int i4=0;i4<rcount2;i4++)
				            			{
				            				String scode2 = jAll3.getJSONObject(i4).getString("sugang_code");
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll3.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll3.getJSONObject(i4).getString("sugang_code"),
				                			jAll3.getJSONObject(i4).getString("sugang_name"),
				                			jAll3.getJSONObject(i4).getString("professor_id"),
				                			jAll3.getJSONObject(i4).getString("professor_name"),
				                			jAll3.getJSONObject(i4).getString("class_room"),
				                			jAll3.getJSONObject(i4).getString("sugang_week"),
				                			jAll3.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll3.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll3.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll3.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll3.getJSONObject(i4).getString("sugang_class"),
				                			"seasonSugangInfoListForProAndStu",
				                			scode2});
				            			}
				            		}
		                    		// The xid_push cursor opened above stays open until here.
		                    		cursor.close();
		                    		
		                mydb.close();
		                // After the database work the installed version is re-read and compared
		                // numerically with newversion1. For example 1.5 against 1.6 opens the
		                // update dialog, while an equal or higher installed version just finishes
		                // this activity.
		                PackageInfo packageinfo = null;
    		             try {
    		                 packageinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0);
    		             } catch (PackageManager.NameNotFoundException e) {
    		         		Log.e("error7",e.getMessage());
    		             }
    		             if (packageinfo != null) {
    		            	 oldversion = packageinfo.versionName;
    		            	 packname = packageinfo.packageName;
    		            	 if(newversion1==null || newversion1.equals(""))
    		            	 {
    		            		 newversion1="1.0";
    		            	 }
    		            	if(Double.parseDouble(oldversion)<Double.parseDouble(newversion1))
    		                 {
    		            		newversion(packname);
    		                 }
    		                 else
    		                 {
    		                	finish();
    		                 }
    		             }
		            	}
		            	catch(JSONException e)
		            	{
		            		Log.e("trace",e.getMessage());
		            	} catch (UnsupportedEncodingException e) {
		            		Log.e("error8",e.getMessage());
						}
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		            {
		            	// A network failure hides the progress dialog and shows the generic error
		            	// toast; the fields stay filled for a retry.
		            	dlgProgress.dismiss();
		            	removeDialog(DEFAULT_PROGRESS_BAR);
		            	toastshow(getText(R.string.all_message1).toString());
		            }

		        });
			}
		});
		
		
		
		// Fetched last. Null means no Bluetooth, which is recorded as mac_id "-1", and onCreate
		// ends here.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
        // 블루투스 장치를 사용할 수 없을 경우, 여기서 예외처리를 합니다.
        if (mBluetoothAdapter == null) {
        	Xidstory_main.mac_id="-1";
            return;
        }
        

        // An adapter with no address is recorded as "0" for both id and name; otherwise the same
        // placeholder rule as in handler3 applies.
        if (mBluetoothAdapter.getAddress()==null)
        {
        	Xidstory_main.mac_id="0";
        	Xidstory_main.mac_name="0";
        }
        else
        {
        	Xidstory_main.mac_id=mBluetoothAdapter.getAddress();
        	if(Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android") || Xidstory_main.mac_id.equals(""))
        	{
        		mBluetoothAdapter.setName(Xidstory_main.xidid);
        		Xidstory_main.mac_name=Xidstory_main.xidid;
        	}
        	else
        	{
        		Xidstory_main.mac_name=mBluetoothAdapter.getName();
        	}
    	}
        
        // Same colon test as handler3: an address with at least 4 colons, other than the
        // placeholder, becomes the single cached row of xid_log3.
        if(Xidstory_main.mac_id!=null)
        {
        	int ccount=0;
        	for(int i=0;i<Xidstory_main.mac_id.length();i++)
        	{
        		if(Xidstory_main.mac_id.substring(i, i+1).equals(":"))
        		{
        			ccount++;
        		}
        	}
			try {
        		if(ccount>=4)
        		{
        			if(!Xidstory_main.mac_id.equals("02:00:00:00:00:00"))
        			{
		            	SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		    			String sqlc3 = "drop table if exists xid_log3";
		                mydb.execSQL(sqlc3);
		    			sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		    					+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
		    			
		    			mydb.execSQL(sqlc3);
		    			
		    			
		    			sqlc3 = "insert into xid_log3(mac_id,mac_nm) values(?,?);";
		    			mydb.execSQL(sqlc3, new Object[]{Xidstory_main.mac_id, String.valueOf(Xidstory_main.mac_name)});
		    			
		    			mydb.close();
        			}
        		}
			} catch (Exception e) {
				Log.e("error9",e.getMessage());
			}
        }
        

        // moptions is seeded with autooff "1" on first run; on later runs the first row's value is
        // loaded into Xidstory_main.autooff.
        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		String sqlc3 = "CREATE TABLE if not exists moptions(okey TEXT,ovalue TEXT)";
		
		mydb.execSQL(sqlc3);
		Cursor c3=mydb.rawQuery("select * from moptions", null);
     	c3.moveToFirst();
     	if(c3.getCount()==0)
     	{
     		sqlc3 = "insert into moptions(okey,ovalue) values(\"" 
        			+ "autooff" + "\",\""
        			+ "1" + "\");";
        			mydb.execSQL(sqlc3);
     	}
     	else
     	{
     		Xidstory_main.autooff=c3.getString(1);
     	}
     	c3.close();
     	mydb.close();
	}
    /**
     * Any cancelled result, whatever its request code, sends the discoverable request again, so
     * declining it re-prompts until the user accepts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_CANCELED)
		{
        	Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            mIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            startActivityForResult(mIntent,0);
    	}

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polling messages so handler3 does not touch the adapter after the activity
        // is gone.
        handler3.removeMessages(0);
        if (mBluetoothAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);
        }
    }

	/**
	 * Back leaves the app entirely: the task goes to the background, the activity finishes and the
	 * process is killed, which also resets static state such as popcnt.
	 */
	public void onBackPressed() {
		moveTaskToBack(true);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs on every return to the screen: it refills the fields from xid_log2, checks privacy
	 * consent, then acts on the intent's mode extra.
	 */
	public void onResume()
	{
		super.onResume();
		Settings.System.getString(getContentResolver(),"bluetooth_discoverability_timeout");
		
		SQLiteDatabase mydb = openOrCreateDatabase("xid_menu",
				MODE_PRIVATE, null);
		String sqlc = "create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT"
				+ ",xid_gubun TEXT,xid_sgubun TEXT);";
		mydb.execSQL(sqlc);
		Cursor cursor = mydb.rawQuery("select * from xid_log2", null);
		cursor.moveToFirst();
		// Each row overwrites the fields, so the last row wins. The stored password is URL-decoded
		// back to what the user typed.
		for (int i3 = 0; i3 < cursor.getCount(); i3++) {
			idedit.setText(cursor.getString(1));
			passedit.setText(URLDecoder.decode(cursor.getString(2)));
			
			cursor.moveToNext();
		}
		cursor.close();
		
		mydb.close();
		// pri() may set priv to 1 and show the consent dialog; in that case no automatic login
		// starts until a later resume.
		if(priv!=1)
		{
			pri();
		}
		if(priv==1)
		{
			Log.e("trace","priv");
			return;
		}
    	// Both fields must have been restored from xid_log2 for either automatic mode to run.
    	if(idedit.getText().toString().equals("") || passedit.getText().toString().equals(""))
		{
			return;
		}
		// The mode extra picks the path: "prelogin" calls prelogin() and "auto" repeats the button
		// login. Other values, or no extras at all, do nothing.
		Bundle extra = getIntent().getExtras();
        if(extra != null)
        {
            String mode = extra.getString("mode");
            if(mode.equals("prelogin"))
            {
            	prelogin();
            }
            else if(mode.equals("auto"))
            {
	            // Without a connection the auto path stops after the offline toast.
	            if(get_internet()==true) {
	            	 super.onResume();
	                 return;
	            }
				String  value="";
				// The progress dialog is shown before the checks, so every early return below
				// dismisses it.
				showDialog(DEFAULT_PROGRESS_BAR);
		        final String idstr=idedit.getText().toString().replaceAll(" ", "").replaceAll("\"", "");
		        // 서버 주소
		        String urlstr=Xidstory_main.MainURL(getApplicationContext(), idstr);
		        urlstr+="rb_login.php";

				final String pass=passedit.getText().toString();
				final String did=Xidstory_main.did;
				if(did==null)
				{
					toastshow(getText(R.string.all_message21).toString());
					dlgProgress.dismiss();
					removeDialog(DEFAULT_PROGRESS_BAR);
					return;
				}
				
	        	try {
					SQLiteDatabase mydb1 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
					String sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
							+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
					mydb1.execSQL(sqlc3);
					Cursor c3 = mydb1.rawQuery("select * from xid_log3", null);
					c3.moveToFirst();
					
					// Same xid_log3 read as the button path; here the cached id is also logged.
					if (c3.getCount() != 0) {
						//첫번째 콜렉션에서 가져오기
						Xidstory_main.mac_id = c3.getString(1);
						Xidstory_main.mac_name = c3.getString(2);
						Log.e("Xidstory_main.mac_id",Xidstory_main.mac_id);
					}
					c3.close();
					mydb1.close();
	        	} catch (Exception e) {
					Log.e("error10",e.getMessage());
	        	}
	        	Log.e("Xidstory_main.mac_id",Xidstory_main.mac_id);
				// With no adapter or no address the auto login stops. Bluetooth is switched on if
				// an adapter exists, and handler3 polls until it is enabled and caches the
				// address, so logging in needs a later attempt.
				if(Xidstory_main.mac_id.equals("-1") || Xidstory_main.mac_id.equals("0"))
				{
					    toastshow(getText(R.string.all_message16).toString());	
					    dlgProgress.dismiss();
					    removeDialog(DEFAULT_PROGRESS_BAR);
					    if(mBluetoothAdapter!=null) mBluetoothAdapter.enable();
					    handler3.sendEmptyMessage(0);
						return;
				}
				
				JSONObject jallp2 = new JSONObject();
				// Same placeholder rule and payload as the button login, but the trace records it
				// as resume auto.
				if(Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android")|| Xidstory_main.mac_id.equals("") )
				{
					mBluetoothAdapter.setName(idstr);
					Xidstory_main.mac_id="Android";
					Xidstory_main.mac_name=idstr;
				}
				
	            try {
					jallp2.put("duser_id", idstr);
					jallp2.put("duser_pw", URLEncoder.encode(pass,"UTF-8"));
					if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
					{
						jallp2.put("device_id", "");
						jallp2.put("device_gubun", "pc");
					}
					else
					{
						jallp2.put("device_id", did);
						jallp2.put("device_gubun", "Android");
					}
					jallp2.put("mac_id", Xidstory_main.mac_id);
					jallp2.put("receive", oldversion+"-"+ Build.MODEL + "-" + Build.VERSION.RELEASE);
					String mac_temp="";
					if(Xidstory_main.mac_name!=null)
					{
						mac_temp=URLEncoder.encode(Xidstory_main.mac_name,"UTF-8");
					}
					
					if(mac_temp.length()>40)
					{
						mac_temp=mac_temp.substring(0, 40);
					}
					
					jallp2.put("mac_name", mac_temp);
					
				} catch (JSONException e) {
					Log.e("error11",e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Log.e("error12",e.getMessage());
				}
				try {
					value = shinc.sencrypt(jallp2.toString());
				} catch (UnsupportedEncodingException e) {
					Log.e("error13",e.getMessage());
				}
				Xidstory_main.writedata("login", "resume auto");
				Xidstory_main.writedata("login", "device_id"+did);
				Xidstory_main.writedata("login", "mac_name"+Xidstory_main.mac_name);
				Xidstory_main.writedata("login", "mac_id"+Xidstory_main.mac_id);
				Xidstory_main.writedata("login", "ScanMode="+Integer.toString(mBluetoothAdapter.getScanMode()));
				Xidstory_main.writedata("login", "State="+Integer.toString(mBluetoothAdapter.getState()));
		        // 서버 연결
		        RequestParams params = new RequestParams();
		        params.put("key", value);
		        
		        Xidstory_main.writedata(this.getClass().getSimpleName(), "resume");
		        // 클라이언트 객체 생성
		        AsyncHttpClient client = new AsyncHttpClient();
		        try {
			        Xidstory_main.myCookieStoremain = new PersistentCookieStore(getApplicationContext());
		        	client.setCookieStore(Xidstory_main.myCookieStoremain);
		        } catch (Exception e) {
				    Log.e("trace",e.getMessage());
				}
		        // Reply handling mirrors the button path, with the differences noted below.
		        client.post(urlstr, params, new AsyncHttpResponseHandler()
		        {
		        	// 데이터를 받았을 경우
		            @Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		            {
		            	dlgProgress.dismiss();
		            	removeDialog(DEFAULT_PROGRESS_BAR);
		            	String response ="";
		            	if(responseBody!=null)
		            	{
		            		try {
								response = shinc.sdecrypt(new String(responseBody));
							} catch (UnsupportedEncodingException e) {
								Log.e("error14",e.getMessage());
							}
		            	}
		            	
		            	if(response.equals(""))
		            	{
		            		toastshow(getText(R.string.all_message1).toString());
		            	}
						
		            	Log.e("login",response);
		            	try
		            	{
		            		JSONObject jallp = new JSONObject(response);
		            		JSONObject jallp2 = jallp.getJSONObject("xidedu");
		            		String xmsg=jallp2.getString("xmsg");
		            		
		            		if (xmsg.equals("PsOk"))
		            		{
		            			toastshow(getText(R.string.all_message35).toString());
		            			Xidstory_main.psokchk="1";
		            			Xidstory_main.xidid=idstr;
		            			Xidstory_main.xidpass=URLEncoder.encode(pass,"UTF-8");
		            			getresearchdata();
		            		}
		                	else if(xmsg.equals("NoUser"))
		                	{
		                		toastshow(getText(R.string.all_message22).toString());
		                	}
		                	else if(xmsg.equals("NoIdPass"))
		                	{
		                		toastshow(getText(R.string.all_message22).toString());                		                		
		                	}
		                	// As in the button path, only Ok continues to the database rebuild.
		                	if(!xmsg.equals("Ok"))
		                	{
		                		return;
		                	}
	                    	Xidstory_main.psokchk="0";
		                	JSONObject juser = jallp.getJSONObject("xuser");
		                	
		                	String realname=juser.getString("USER_NM");
		                	
		                	jallp2.getString("mcount");
		            		JSONObject jallp3 = juser.getJSONObject("device_Info");
		                	String smac_id=jallp3.getString("mac_id");
		                	
		                	Log.e("savemac",Xidstory_main.mac_id+" : "+smac_id);
		                	// MAC 주소가 없으면 저장
		                	if((Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android")||Xidstory_main.mac_id.equals(""))&& !smac_id.equals("02:00:00:00:00:00")&& !smac_id.equals("Android"))
		                	{
		                		Xidstory_main.mac_id=smac_id;
		                		
		                		SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
				    			String sqlc3 = "drop table if exists xid_log3";
				                mydb.execSQL(sqlc3);
				    			sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
				    					+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
				    			
				    			mydb.execSQL(sqlc3);
				    			
				    			sqlc3 = "insert into xid_log3(mac_id,mac_nm) values(?,?);";
				    			mydb.execSQL(sqlc3, new Object[]{Xidstory_main.mac_id, String.valueOf(Xidstory_main.mac_name)});
				    			
				    			mydb.close();
				    			Log.e("savemac",Xidstory_main.mac_id+" : "+smac_id);
		                	}
		                	
		                	String usergubun=juser.getString("CLSF1_NM");
		                	String deptnm=juser.getString("DEPT_NM");
		                	newversion1=juser.getString("android_version");
		                	
		                	
		                	if(usergubun.equals("직원"))
	            			{
	            				Xidstory_main.studentgubun=0;
	            			}
		                	else if(usergubun.equals("교수"))
		                	{
		                		Xidstory_main.studentgubun=2;
		                	}
		                	else if(usergubun.equals("테스트"))
		                	{
		                		Xidstory_main.studentgubun=9;
		                	}
	            			else
	            			{
	            				Xidstory_main.studentgubun=1;
	            			}
		            		
		                	Xidstory_main.xidid=idstr;
	            			Xidstory_main.xidname=realname;
	            			// The button path stores the URL-encoded password here, but this path
	            			// keeps the raw text in Xidstory_main.xidpass. xid_log2 and the
	            			// preferences still get the encoded form.
	            			Xidstory_main.xidpass=pass;
	            			Xidstory_main.xiddeptnm=deptnm;
	                    	Xidstory_main.groupmodi=1;
	                    	
		                	// Drops the same tables as the button path and also roll_book_user2,
		                	// so attendance rows kept by a button login are cleared here.
		                	// hnoticedbs1 is not reset on a change of user in this path.
		                	SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		                	String sqlc = "drop table if exists xid_log2";
		                	mydb.execSQL(sqlc);
		                	sqlc = "drop table if exists xid_mgroup";
		                	mydb.execSQL(sqlc);
		                	sqlc = "drop table if exists xid_sosok";
		                	mydb.execSQL(sqlc);
		                	sqlc="drop table if exists roll_book_subject";
		                	mydb.execSQL(sqlc);
		                	sqlc = "create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT"
		                			+ ",xid_gubun TEXT,xid_sgubun TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc = "create table if not exists xid_push(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",gubun TEXT,val TEXT);";
		                	mydb.execSQL(sqlc);
		                	
		                	sqlc="drop table if exists iam";
		                	mydb.execSQL(sqlc);
		                	sqlc = "CREATE TABLE if not exists iam (sun INTEGER PRIMARY KEY AUTOINCREMENT"
									+ ",id TEXT,name TEXT,device_id TEXT,device_gubun TEXT)";
		                	mydb.execSQL(sqlc);

		                	sqlc="drop table if exists roll_book_user2";
		                	mydb.execSQL(sqlc);
		                	sqlc = "create table if not exists roll_book_subject(sun INTEGER PRIMARY KEY AUTOINCREMENT"
		                			+ ",sno TEXT,scode TEXT,sname TEXT,spid TEXT,spname TEXT,sclassroom TEXT,sweek TEXT,sstarttime TEXT,sendtime TEXT,sstartdate TEXT,senddate TEXT,sclass TEXT,sgubun TEXT,sdcode TEXT,sedit TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc = "CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)";
		                	mydb.execSQL(sqlc);
		                	
		                	sqlc="create table if not exists roll_book_mac(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,rid TEXT,rname TEXT,macid TEXT,rdate TEXT,rtime TEXT,rstatus TEXT,rsayu TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists roll_book_user2(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,rid TEXT,rname TEXT,macid TEXT,rdate TEXT,rtime TEXT,rstatus TEXT,rsayu TEXT,did TEXT,dgubun TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists roll_book_edit(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_semester_num TEXT,current_modify_date_num TEXT,modify_start_date TEXT,modify_end_date TEXT,modify_sugang_start_date TEXT,modify_sugang_end_date TEXT);";
		                	mydb.execSQL(sqlc);
		                	sqlc="create table if not exists classtime2(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_semester_num TEXT,sugang_week_info_num TEXT,rdate TEXT,rstime TEXT,retime TEXT,sugang_order TEXT,week_attend_policy TEXT,week_attend_detail TEXT);";
		                	mydb.execSQL(sqlc);
		                	
		                	sqlc = "CREATE TABLE if not exists moption4(okey TEXT,ovalue1 TEXT,ovalue2 TEXT,ovalue3 TEXT,ovalue4 TEXT,ovalue5 TEXT,ovalue6 TEXT,ovalue7 TEXT"+
		                	",ovalue8 TEXT,ovalue9 TEXT,ovalue10 TEXT,ovalue11 TEXT,ovalue12 TEXT,ovalue13 TEXT,ovalue14 TEXT,ovalue15 TEXT)";
		                	mydb.execSQL(sqlc);
		                	
		                	XidPreference pref=new XidPreference(getApplicationContext());
		            		for (int s = 0; s < Xidstory_main.myCookieStoremain.getCookies().size(); s++) {
		                        // 쿠키를 SharedPreferences에 쿠키 쓰기
		                        pref.put_cookie(Xidstory_main.myCookieStoremain.getCookies().get(s).getName(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getValue(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getDomain(),
		                                Xidstory_main.myCookieStoremain.getCookies().get(s).getPath());
		                        Log.e("name",Xidstory_main.myCookieStoremain.getCookies().get(s).getName());
		            		}
		            		
		            		pref.put_main_value(idstr,URLEncoder.encode(pass,"UTF-8"),realname,did,Integer.toString(Xidstory_main.studentgubun),deptnm
		            				,Xidstory_main.mac_id,Xidstory_main.mac_name);
		            			sqlc = "insert into iam(id ,name,device_id,device_gubun) values(?,?,?,?);";
		            			mydb.execSQL(sqlc, new Object[]{idstr, realname, did, "Android"});
		            		sqlc = "insert into xid_log2(xid_id ,xid_pass,xid_name,xid_reid"
		            			+ ",xid_gubun,xid_sgubun) values(?,?,?,?,?,?);";		            			
		            			mydb.execSQL(sqlc, new Object[]{idstr, URLEncoder.encode(pass,"UTF-8"), realname, did, "Android", Integer.toString(Xidstory_main.studentgubun)});
		            			
		                    		Cursor cursor=mydb.rawQuery("select * from xid_push", null);
		                        	cursor.moveToFirst();
		                        	// 푸시 설정이 없을 경우 기본값 저장
		                        	if(cursor.getCount()==0)
		                        	{
		                        		sqlc = "insert into xid_push(gubun,val) values(\""
		        	            			+ "vave" + "\",\"" + "1" + "\");";
		        	            			mydb.execSQL(sqlc);
		        	            		sqlc = "insert into xid_push(gubun,val) values(\""
			        	            			+ "sound" + "\",\"" + "1" + "\");";
			        	           		mydb.execSQL(sqlc);
			        	           	sqlc = "insert into xid_push(gubun,val) values(\""
			        	           			+ "soundfile" + "\",\"" + "1" + "\");";
			        	           		mydb.execSQL(sqlc);
		                        	}
		                        	JSONObject jallp4 = jallp.getJSONObject("rollbooksang");
		                        	if(jallp4 != null)
		                        	{
										Xidstory_main.hyear = jallp4.getString("sugang_year");
										String semcode = jallp4.getString("sugang_semester");
										// 학기 번호가 길면 5~6번째 자리로 학기 구분
										String sugang_semester_num = jallp4.getString("sugang_semester_num");
										if(sugang_semester_num.length()>5)
										semcode=sugang_semester_num.substring(4, 6);
										if(semcode!=null)
										{
											if(semcode.equals("1") || semcode.equals("10"))
		    							  	{
										  		// 1학기일경우
												Xidstory_main.hsemester = "1";
											}
											else if(semcode.equals("15"))
											{
												// 여름계절일경우
												Xidstory_main.hsemester = "여름계절";
											}
											else if(semcode.equals("2") || semcode.equals("20"))
											{
												// 2학기일경우
												Xidstory_main.hsemester = "2";
											}
											else if(semcode.equals("25"))
											{
		    									// 겨울계절일경우
		    									Xidstory_main.hsemester = "겨울계절";
		    								}
										}
										else
										{
											Xidstory_main.hsemester = "1";
										}
										
		    							JSONArray jAllaut = jallp4.getJSONArray("currentModifyDateDBList");
		    							int jcount=jAllaut.length();
		    							Xidstory_main.m_edit = new ArrayList<EditRuleClass>(1);
		    							for(int j=0;j<jcount;j++)
		    							{
		    								String modify_semester_num=jAllaut.getJSONObject(j).getString("sugang_semester_num");
		    								String current_modify_date_num=jAllaut.getJSONObject(j).getString("current_modify_date_num");
		    								String modify_start_date=jAllaut.getJSONObject(j).getString("modify_start_date");
		    								String modify_end_date=jAllaut.getJSONObject(j).getString("modify_end_date");
		    								String modify_sugang_start_date=jAllaut.getJSONObject(j).getString("modify_sugang_start_date");
		    								String modify_sugang_end_date=jAllaut.getJSONObject(j).getString("modify_sugang_end_date");
		    								if(modify_start_date.length()>8)
		    								{
		    									modify_start_date=modify_start_date.substring(0, 8);
		    								}
		    								if(modify_end_date.length()>8)
		    								{
		    									modify_end_date=modify_end_date.substring(0, 8);
		    								}
		    								if(modify_sugang_start_date.length()>8)
		    								{
		    									modify_sugang_start_date=modify_sugang_start_date.substring(0, 8);
		    								}
		    								if(modify_sugang_end_date.length()>8)
		    								{
		    									modify_sugang_end_date=modify_sugang_end_date.substring(0, 8);
		    								}
		    								if(sugang_semester_num.equals(modify_semester_num))
		    								{
		    									Xidstory_main.m_edit.add(new EditRuleClass(modify_semester_num,current_modify_date_num,modify_start_date,modify_end_date,modify_sugang_start_date,modify_sugang_end_date));
		    									Cursor cursoredit=mydb.rawQuery("select * from roll_book_edit where sugang_semester_num=? and current_modify_date_num=?", new String[]{modify_semester_num, current_modify_date_num});
		    	    			            	cursoredit.moveToFirst();
		    	    			            	if(cursoredit.getCount()==0)
		    	    			            	{
		    			                			sqlc = "insert into roll_book_edit (sugang_semester_num ,current_modify_date_num ,modify_start_date ,modify_end_date ,modify_sugang_start_date ,modify_sugang_end_date) values(?,?,?,?,?,?);";
		    			                			mydb.execSQL(sqlc, new Object[]{modify_semester_num, current_modify_date_num, modify_start_date, modify_end_date, modify_sugang_start_date, modify_sugang_end_date});
		    	    			            	}
		    	    			            	else
		    	    			            	{
		    	    			            		sqlc = "update roll_book_edit set modify_start_date=? ,modify_end_date=? ,modify_sugang_start_date=? ,modify_sugang_end_date=?";
			    			                			sqlc+=" where sugang_semester_num=? and current_modify_date_num=? ";
			    			                			mydb.execSQL(sqlc, new Object[]{modify_start_date, modify_end_date, modify_sugang_start_date, modify_sugang_end_date, modify_semester_num, current_modify_date_num});
		    	    			            	}
		    	    			            	cursoredit.close();
		    								}
		    							}
		                        	}
		                        	
					            	
				            		if(Xidstory_main.studentgubun!=0)
				            		{
				            			JSONArray jAll = jallp.getJSONArray("rollbook");
				            			JSONArray jAll2 = jallp.getJSONArray("seasonSugangInfoList");
				            			JSONArray jAll3 = jallp.getJSONArray("seasonSugangInfoListForProAndStu");
				            			
				            			
				            			int rcount=jAll.length();
				            			for(int i4=0;i4<rcount;i4++)
				            			{
				            				String scode2 = jAll.getJSONObject(i4).getString("sugang_code");
				            				// 수강코드의 마지막 구간을 뺀 코드
											String[] codeparts = scode2.split("-");
											// Here sdcode is cut by part count: 8 parts keep 7, 7
											// keep 6, 6 keep 5 and 5 keep 4, while any other count
											// keeps the whole code. So "A-B-C" stays "A-B-C" where
											// the button path would store "A-B".
											int codepartcount=codeparts.length;
											if(codepartcount==8)
											{
												scode2=codeparts[0]+"-"+codeparts[1]+"-"+codeparts[2]+"-"+codeparts[3]+"-"+codeparts[4]+"-"+codeparts[5]+"-"+codeparts[6];
											}
											else if(codepartcount==7)
											{
												scode2=codeparts[0]+"-"+codeparts[1]+"-"+codeparts[2]+"-"+codeparts[3]+"-"+codeparts[4]+"-"+codeparts[5];
											}
											else if(codepartcount==6)
											{
												scode2=codeparts[0]+"-"+codeparts[1]+"-"+codeparts[2]+"-"+codeparts[3]+"-"+codeparts[4];
											}
											else if(codepartcount==5)
											{
												scode2=codeparts[0]+"-"+codeparts[1]+"-"+codeparts[2]+"-"+codeparts[3];
											}
											
				            				String iscomplete = "";
				            				if (jAll.getJSONObject(i4).has("is_complete")) {
				            					iscomplete = jAll.getJSONObject(i4).getString("is_complete");
				            				}
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode,sedit) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			Log.e("trace",sqlc);
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll.getJSONObject(i4).getString("sugang_code"),
				                			jAll.getJSONObject(i4).getString("sugang_name"),
				                			jAll.getJSONObject(i4).getString("professor_id"),
				                			jAll.getJSONObject(i4).getString("professor_name"),
				                			jAll.getJSONObject(i4).getString("class_room"),
				                			jAll.getJSONObject(i4).getString("sugang_week"),
				                			jAll.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll.getJSONObject(i4).getString("sugang_class"),
				                			"rollbook",
				                			scode2,
				                			iscomplete});
				            			}
				            			int rcount2=jAll2.length();
				            			for(int i4=0;i4<rcount2;i4++)
				            			{
				            				String scode2 = jAll2.getJSONObject(i4).getString("sugang_code");
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll2.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll2.getJSONObject(i4).getString("sugang_code"),
				                			jAll2.getJSONObject(i4).getString("sugang_name"),
				                			jAll2.getJSONObject(i4).getString("professor_id"),
				                			jAll2.getJSONObject(i4).getString("professor_name"),
				                			jAll2.getJSONObject(i4).getString("class_room"),
				                			jAll2.getJSONObject(i4).getString("sugang_week"),
				                			jAll2.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll2.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll2.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll2.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll2.getJSONObject(i4).getString("sugang_class"),
				                			"seasonSugangInfoList",
				                			scode2});
				            			}
				            			rcount2=jAll3.length();
				            			for(int i4=0;i4<rcount2;i4++)
				            			{
				            				String scode2 = jAll3.getJSONObject(i4).getString("sugang_code");
				            				sqlc = "insert into roll_book_subject (sno ,scode ,sname ,spid ,spname ,sclassroom ,sweek ,sstarttime ,sendtime ,sstartdate ,senddate,sclass,sgubun,sdcode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				                			mydb.execSQL(sqlc, new Object[]{
				                			jAll3.getJSONObject(i4).getString("sugang_info_num"),
				                			jAll3.getJSONObject(i4).getString("sugang_code"),
				                			jAll3.getJSONObject(i4).getString("sugang_name"),
				                			jAll3.getJSONObject(i4).getString("professor_id"),
				                			jAll3.getJSONObject(i4).getString("professor_name"),
				                			jAll3.getJSONObject(i4).getString("class_room"),
				                			jAll3.getJSONObject(i4).getString("sugang_week"),
				                			jAll3.getJSONObject(i4).getString("sugang_starttime"),
				                			jAll3.getJSONObject(i4).getString("sugang_endtime"),
				                			jAll3.getJSONObject(i4).getString("sugang_startdate"),
				                			jAll3.getJSONObject(i4).getString("sugang_enddate"),
				                			jAll3.getJSONObject(i4).getString("sugang_class"),
				                			"seasonSugangInfoListForProAndStu",
				                			scode2});
				            			}
				            		}
		                    		cursor.close();
		                    		
		                mydb.close();
		                PackageInfo packageinfo = null;
    		             try {
    		                 packageinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0);
    		             } catch (PackageManager.NameNotFoundException e) {
    		         		Log.e("error15",e.getMessage());
    		             }
    		             if (packageinfo != null) {
    		            	 oldversion = packageinfo.versionName;
    		            	 packname = packageinfo.packageName;
    		            	 if(newversion1==null || newversion1.equals(""))
    		            	 {
    		            		 newversion1="1.0";
    		            	 }
    		            	// Same numeric version check as the button path.
    		            	if(Double.parseDouble(oldversion)<Double.parseDouble(newversion1))
    		                 {
    		                	 	newversion(packname);
    		                 }
    		                 else
    		                 {
    		                	finish();
    		                 }
    		             }
		            	}
		            	catch(JSONException e)
		            	{
		            		Log.e("trace1",e.getMessage());
		            	} catch (UnsupportedEncodingException e) {
		            		Log.e("error16",e.getMessage());
						}
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		            {
		            	// Same failure handling as the button path.
		            	dlgProgress.dismiss();
		            	removeDialog(DEFAULT_PROGRESS_BAR);
		            	toastshow(getText(R.string.all_message1).toString());
		            }

		        });
            }
       
		}
	}
	
	public void sign()
	{
		SQLiteDatabase mydb2 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		String sqlc = "CREATE TABLE if not exists sign(privacy TEXT,gita TEXT)";
    	mydb2.execSQL(sqlc);
    	Cursor c3=mydb2.rawQuery("select * from sign", null);
    	c3.getCount();
    	c3.close();
    	mydb2.close();
	}
	
	/**
	 * When the privacy table has no row, this hides the login inputs, switches Bluetooth on and
	 * shows the consent dialog. Accepting stores an "ok" row, which keeps the dialog from
	 * appearing again, restores the inputs and starts handler3 polling. Declining finishes the
	 * activity.
	 */
	public void pri()
	{
		boolean priviewOn = false;
		SQLiteDatabase mydb2 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		String sqlc = "CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)";
    	mydb2.execSQL(sqlc);
    	Cursor c3=mydb2.rawQuery("select * from privacy", null);
    	if(c3.getCount()==0)
    	{
    		// priv=1 tells onResume to skip automatic login while the dialog is up.
    		priv=1;
    		priviewOn=true;
			idedit.setVisibility(View.GONE);
			passedit.setVisibility(View.GONE);
			loginbutton.setVisibility(View.GONE);
    	}
    	else
    	{
    		priv=0;
    	}
    	
    	c3.close();
    	mydb2.close();
    	if(priviewOn==true)
    	{
    		if(mBluetoothAdapter!=null) mBluetoothAdapter.enable();
			
    		new AlertDialog.Builder(this)
    		.setTitle(getText(R.string.login_string4).toString())
    		.setMessage(getText(R.string.pstring).toString())
    		.setIcon(R.drawable.icon)
    		.setPositiveButton(getText(R.string.login_string2).toString(),
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				idedit.setVisibility(View.VISIBLE);
					passedit.setVisibility(View.VISIBLE);
					loginbutton.setVisibility(View.VISIBLE);
					
					SQLiteDatabase mydb5 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
					String sqlc2 = "CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)";
					mydb5.execSQL(sqlc2);
					
					sqlc2 = "insert into privacy(privacy) values(\"ok\")";
					mydb5.execSQL(sqlc2);
					
					mydb5.close();

					priv=0;
					
					// After consent, handler3 waits for the adapter that was just asked to enable
					// and then caches its address.
					handler3.sendEmptyMessage(0);
    			}
    		})
    		.setNegativeButton(getText(R.string.login_string3).toString(),
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,
    			int whichButton) {
    				finish();
    			}
    		})
    		.show();
    	}
	}
	
	/**
	 * Posts the saved id, password and device id, wrapped under xidps, as form field param to the
	 * psurl resource plus psuserlist. A 200 status refreshes the session fields, rewrites xid_log2
	 * and adds unseen notices to hnoticedbs1. Whatever the status, the success handler ends with
	 * the version check, and a failure toasts and finishes.
	 */
	public void getpsdata()
	{
		AsyncHttpClient client;
		
		String urlstr = getResources().getString(R.string.psurl);
		urlstr+="psuserlist";
		
		final String	idstr=Xidstory_main.xidid;
		// Xidstory_main.xidpass is sent as it stands; it holds the URL-encoded password when a
		// PsOk reply set it.
		final String	pass=Xidstory_main.xidpass;
		final String  did=Xidstory_main.did;
		final String  gubun="Android";
		
		String value="";

		JSONObject jallp2 = new JSONObject();
        JSONObject jallp = new JSONObject();
		try {			
			jallp2.put("user_id", idstr);
			jallp2.put("user_pass", pass);
			jallp2.put("device_id", did);
			jallp2.put("device_gubun", gubun);
			// The inner object is nested under xidps and sent as the single form field param.
			jallp.put("xidps", jallp2);
		} catch (JSONException e) {
			Log.e("error17",e.getMessage());
		}
		
		try {
			value = shinc.sencrypt(jallp.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("error18",e.getMessage());
		}

		// 서버 연결
        RequestParams params = new RequestParams();
        params.put("param", value);
        
        // 커넥션 객체 생성
        client = new AsyncHttpClient();
		
        client.post(urlstr, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
            	String response ="";
            	if(responseBody!=null)
            	{
            		try {
						// This reply is decoded with sdecryptutf, unlike the login reply.
						response = shinc.sdecryptutf(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						Log.e("error20",e.getMessage());
					}
            	}
            	if(response.equals(""))
            	{
            		toastshow(getText(R.string.all_message1).toString());
            	}

            	Log.e("ps",response);
            	try {
            		JSONObject jallp1 = new JSONObject(response);
            		JSONObject jallp2 = jallp1.getJSONObject("xidps");
            		String status=jallp2.getString("status");
                	if(status.equals("200"))
                	{
                		SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);

						// 통지 테이블 생성
						String sqlc = "CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT"
								+ ",subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT"
								+ ",notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)";
						mydb.execSQL(sqlc);
						
						// resultObject supplies name, sosok_nm, user_gubun and phone_no. A missing
						// key ends the handler through the JSONException catch, which skips the
						// database writes but not the version check.
						JSONObject jObjResult = jallp2.getJSONObject("resultObject");
						String realname=jObjResult.getString("name");		//이름
		            	String deptnm = jObjResult.getString("sosok_nm");	//소속
		            	String usergubun = jObjResult.getString("user_gubun"); //구분
                    	// The category is taken from this reply only after a PsOk login; after an
                    	// Ok login the value set from the login reply stands. Here a fourth value
                    	// also maps to 2.
                    	if(Xidstory_main.psokchk.equals("1"))
	                	{
                    		if(usergubun.equals("직원"))
		                	{
		                		Xidstory_main.studentgubun=0;
		                	}
			            	else if(usergubun.equals("교수") || usergubun.equals("교원"))
			            	{
			            		Xidstory_main.studentgubun=2;
			            	}
		                	else
		                	{
	            				Xidstory_main.studentgubun=1;
		                	}
	                	}
                    	
                    	Xidstory_main.xidname = realname;
                    	Xidstory_main.xiddeptnm = deptnm;
                    	Xidstory_main.groupmodi = 1;
                    	// ipyear, ipmonth and ipday are cleared on each refresh.
                    	Xidstory_main.ipyear="";
                    	Xidstory_main.ipmonth="";
                    	Xidstory_main.ipday="";
                    	
                    	//수신자 전화번호 저장
                    	Xidstory_main.xidtelno = jObjResult.getString("phone_no");
                    	
                    	// xid_log2 is rebuilt with one row holding this session's id, password,
                    	// name and device id.
                    	String sqlinsert = "insert into xid_log2(xid_id ,xid_pass,xid_name,xid_reid"
    	            			+ ",xid_gubun,xid_sgubun) values(?,?,?,?,?,?);";
    	           	
						//기존테이블 삭제
						sqlc = "drop table if exists xid_log2";
						mydb.execSQL(sqlc);

						//로그인 테이블 생성
						sqlc = "create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT"
								+ ",xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT"
								+ ",xid_gubun TEXT,xid_sgubun TEXT);";
						mydb.execSQL(sqlc);

						//로그인 정보 삽입하기
    					mydb.execSQL(sqlinsert, new Object[]{idstr, pass, realname,
    							did, gubun, Integer.toString(Xidstory_main.studentgubun)});
    					
    					JSONArray jAll = jallp2.getJSONArray("resultList");
    					int psc=jAll.length();
                    	for(int i2=0;i2<psc;i2++)
                    	{
                    		// A notice is inserted only if its nuser_no is not yet stored as
                    		// notice_num, so notices already saved keep their read_state. New ones
                    		// start at "0", with write_name and contents URL-encoded.
                    		Cursor cursor = mydb.rawQuery("select * from hnoticedbs1 where notice_num=?", new String[]{jAll.getJSONObject(i2).getString("nuser_no")});
                			cursor.moveToFirst();
                			if (cursor.getCount() == 0) {
                				sqlc = "insert into hnoticedbs1(notice_num,subject,deadline,notice_contents,read_state,userid) values(?,?,?,?,?,?);";
                    			try {
                                    //perform query
                                    mydb.execSQL(sqlc, new Object[]{
                                    		jAll.getJSONObject(i2).getString("nuser_no"),
                                    		URLEncoder.encode(jAll.getJSONObject(i2).getString("write_name"), "UTF-8"),
                                    		jAll.getJSONObject(i2).getString("write_time"),
                                    		URLEncoder.encode(jAll.getJSONObject(i2).getString("notice_contents"), "UTF-8"),
                                    		"0",
                                    		Xidstory_main.xidid});
								} catch (UnsupportedEncodingException e) {
									Log.e("error21",e.getMessage());
								}
                			}
                			cursor.close();
                    	}
                		mydb.close();
					}
            	}
            	catch(JSONException e)
            	{
            		Log.e("trace",e.getMessage());
            	}
            	// The version check runs even after a non-200 status or a parse error. On the PsOk
            	// path no Ok reply set newversion1 or packname, so they keep earlier static
            	// values, and newversion1 falls back to "1.0" when empty.
            	if(newversion1==null || newversion1.equals(""))
	           	 {
	           		 newversion1="1.0";
	           	 }
	           	if(Double.parseDouble(oldversion)<Double.parseDouble(newversion1))
	                {
	           			newversion(packname);
	                }
	                else
	                {
	               	finish();
	                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            	// A network failure ends the login screen after the error toast.
            	toastshow(getText(R.string.all_message1).toString());
            	finish();
            }
            
            @Override
            public void onFinish()
            {
                Log.e("trace", "FINISH");
            }
        });
	}
	
/**
 * First request of the PsOk chain: it posts the same xidps wrapper to the researchurl resource
 * plus aresearchuserlist. A 200 status replaces the sresearch table with the returned list.
 */
public void getresearchdata()
	{
		AsyncHttpClient client;
		
		String urlstr = getResources().getString(R.string.researchurl);
		urlstr+="aresearchuserlist";
		
		String	idstr;
		String	pass;
		String  did;
		String  gubun="Android";
		
		String value="";
		idstr=Xidstory_main.xidid;
		pass=Xidstory_main.xidpass;
		did=Xidstory_main.did;

		// gubun becomes "pc" for a desk user, matching the pc branch below.
		if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
			gubun="pc";
		
		
		JSONObject jallp2 = new JSONObject();
        JSONObject jallp = new JSONObject();
		try {			
			jallp2.put("user_id", idstr);
			jallp2.put("user_pass", pass);
			if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
			{
				jallp2.put("device_id", "");
				jallp2.put("device_gubun", "pc");
			}
			else
			{
				jallp2.put("device_id", did);
				jallp2.put("device_gubun", gubun);
			}
			// Same wrapper key xidps as getpsdata; the reply is read back from the same key.
			jallp.put("xidps", jallp2);
		} catch (JSONException e) {
			Log.e("error23",e.getMessage());
		}
		
		try {
			value = shinc.sencrypt(jallp.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("error24",e.getMessage());
		}
		
		// 서버 연결
        RequestParams params = new RequestParams();
        params.put("param", value);
        
        // 커넥션 객체 생성
        client = new AsyncHttpClient();
		
        client.post(urlstr, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
            	String response ="";
            	if(responseBody!=null)
            	{
            		try {
						response = shinc.sdecryptutf(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						Log.e("error26",e.getMessage());
					}
            	}

            	if(response.equals(""))
            	{
            		toastshow(getText(R.string.all_message1).toString());
            	}
            	
            	Log.e("!!!research",response);
            	try {
            		JSONObject jallp1 = new JSONObject(response);
            		JSONObject jallp2 = jallp1.getJSONObject("xidps");
            		String status=jallp2.getString("status");
            		// Called before the status test, so the notice refresh runs even on a non-200
            		// status. A reply that fails to parse or lacks status never reaches getpsdata,
            		// and the chain then ends without the version check.
            		getpsdata();
                	if(status.equals("200"))
                	{
                		SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);

						// 설문 테이블 다시 생성
						String sqlc = "drop table if exists sresearch";
                		// sresearch is dropped and recreated, so the researchnum lookup below only
                		// filters duplicates within this one reply.
                		mydb.execSQL(sqlc);
						
                		sqlc="CREATE TABLE if not exists sresearch(sun INTEGER PRIMARY KEY AUTOINCREMENT,researchnum TEXT,user_id TEXT,subject TEXT,kind TEXT,regdate TEXT,user_name TEXT)";
						mydb.execSQL(sqlc);
    					
    					JSONArray jAll = jallp2.getJSONArray("resultList");
    					int psc=jAll.length();
                    	for(int i2=0;i2<psc;i2++)
                    	{
                    		Cursor cursor = mydb.rawQuery("select * from sresearch where researchnum=?", new String[]{jAll.getJSONObject(i2).getString("researchnum")});
                 			cursor.moveToFirst();
                 			if (cursor.getCount() == 0) {
                 				// Only subject is URL-encoded; the other fields are stored as
                 				// received.
                 				sqlc = "insert into sresearch(researchnum,user_id,subject,kind,regdate,user_name) values(?,?,?,?,?,?);";
                     			try {
                                    //perform query
                                    mydb.execSQL(sqlc, new Object[]{
                                    		jAll.getJSONObject(i2).getString("researchnum"),
                                    		jAll.getJSONObject(i2).getString("user_id"),
                                    		URLEncoder.encode(jAll.getJSONObject(i2).getString("subject"), "UTF-8"),
                                    		jAll.getJSONObject(i2).getString("kind"),
                                    		jAll.getJSONObject(i2).getString("regdate"),
                                    		jAll.getJSONObject(i2).getString("user_name")});
								} catch (UnsupportedEncodingException e) {
									Log.e("error27",e.getMessage());
								}
                 			}
                 			cursor.close();
                    	}
                		mydb.close();
					}
            	}
            	catch(JSONException e)
            	{
            		Log.e("trace",e.getMessage());
            	}
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            	// A failure here finishes the activity without running getpsdata.
            	toastshow(getText(R.string.all_message1).toString());
            	finish();
            }
            
            @Override
            public void onFinish()
            {
                Log.e("trace", "FINISH");
            }
        });
	}
/**
 * Silent re-login for mode prelogin. It sends the same payload as the button login but shows no
 * progress dialog and skips the connectivity and device-id checks. An Ok or PsOk reply saves
 * cookies and credentials to XidPreference, sets the semester fields and returns RESULT_OK to the
 * caller, and no database tables are rebuilt.
 */
public void prelogin()
{
	String  value="";
	
    final String idstr=idedit.getText().toString().replaceAll(" ", "").replaceAll("\"", "");
    
    // 서버 주소
    String urlstr=Xidstory_main.MainURL(getApplicationContext(), idstr);
    
    urlstr+="rb_login.php";
	final String pass=passedit.getText().toString();
	String did=Xidstory_main.did;
	
	try {
		SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		String sqlc3 = "create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);";
		mydb.execSQL(sqlc3);
		Cursor c3 = mydb.rawQuery("select * from xid_log3", null);
		c3.moveToFirst();
		
		if (c3.getCount() != 0) {
			//첫번째 콜렉션에서 가져오기
			Xidstory_main.mac_id = c3.getString(1);
			Xidstory_main.mac_name = c3.getString(2);
		}
		c3.close();
		mydb.close();
	} catch (Exception e) {
		Log.e("error28",e.getMessage());
	}
	
	JSONObject jallp2 = new JSONObject();
    
	String gubun="Android";
	// Same placeholder rule as the button login.
	if(Xidstory_main.mac_id.equals("02:00:00:00:00:00") || Xidstory_main.mac_id.equals("Android")|| Xidstory_main.mac_id.equals("") )
	{
		mBluetoothAdapter.setName(idstr);
		Xidstory_main.mac_id="Android";
		Xidstory_main.mac_name=idstr;
	}
	// For a desk user did is blanked and gubun set to pc. The payload branch below sends the same
	// values, and the trace entry logs the blank id.
	if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
	{
		did="";
		gubun="pc";
	}
	
    try {
		jallp2.put("duser_id", idstr);
		jallp2.put("duser_pw", URLEncoder.encode(pass,"UTF-8"));
		
		if(Xidstory_main.xidshinname!=null && Xidstory_main.xidshinname.equals("deskuser"))
		{
			jallp2.put("device_id", "");
			jallp2.put("device_gubun", "pc");
		}
		else
		{
			jallp2.put("device_id", did);
			jallp2.put("device_gubun", gubun);
		}
		
		jallp2.put("mac_id", Xidstory_main.mac_id);
		String mac_temp="";
		if(Xidstory_main.mac_name!=null)
		{
			mac_temp=URLEncoder.encode(Xidstory_main.mac_name,"UTF-8");
		}
		
		if(mac_temp.length()>40)
		{
			mac_temp=mac_temp.substring(0, 40);
		}
		
		jallp2.put("mac_name", mac_temp);
		jallp2.put("receive", oldversion+"-"+ Build.MODEL + "-" + Build.VERSION.RELEASE);
		
	} catch (JSONException e) {
		Log.e("error29",e.getMessage());
	} catch (UnsupportedEncodingException e) {
		Log.e("error30",e.getMessage());
	}
	
	try {
		value = shinc.sencrypt(jallp2.toString());
	} catch (UnsupportedEncodingException e) {
		Log.e("error31",e.getMessage());
	}
	Xidstory_main.writedata("login", "prelogin");
	Xidstory_main.writedata("login", "device_id"+did);
	Xidstory_main.writedata("login", "mac_name"+Xidstory_main.mac_name);
	Xidstory_main.writedata("login", "mac_id"+Xidstory_main.mac_id);
	
    // 서버 연결
    RequestParams params = new RequestParams();
    params.put("key", value);
    AsyncHttpClient client = new AsyncHttpClient();
    try {
        Xidstory_main.myCookieStoremain = new PersistentCookieStore(getApplicationContext());
        client.setCookieStore(Xidstory_main.myCookieStoremain);
    } catch (Exception e) {
	    Log.e("trace",e.getMessage());
	}
    

    client.post(urlstr, params, new AsyncHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
        	String response ="";
        	if(responseBody!=null)
        	{
        		try {
					response = shinc.sdecrypt(new String(responseBody));
				} catch (UnsupportedEncodingException e) {
					Log.e("error32",e.getMessage());
				}
        	}
        	if(response.equals(""))
        	{
        		toastshow(getText(R.string.all_message1).toString());
        	}

        	Log.e("받은값:",response);
        	try
        	{
        		JSONObject jallp = new JSONObject(response);
        		JSONObject jallp2 = jallp.getJSONObject("xidedu");

        		String xmsg=jallp2.getString("xmsg");
        		
            	if(xmsg.equals("NoUser"))
            	{
            		toastshow(getText(R.string.all_message22).toString());
            	}
            	else if(xmsg.equals("NoIdPass"))
            	{
            		toastshow(getText(R.string.all_message22).toString());
            	}
            	// Both Ok and PsOk count as success here, and psokchk records which one it was.
            	// Every other reply leaves the activity open after any toast.
            	if(xmsg.equals("Ok") || xmsg.equals("PsOk"))
            	{
            		if (xmsg.equals("PsOk"))
            		{
                		Xidstory_main.psokchk="1";
            		}
            		else
            		{
                		Xidstory_main.psokchk="0";
            		}
            		
            		try
            		{
                    	JSONObject juser = jallp.getJSONObject("xuser");
	                	String realname=juser.getString("USER_NM");
	                	
	                	jallp2.getString("mcount");
	                	
			    		XidPreference pref=new XidPreference(getApplicationContext());
			    		for (int s = 0; s < Xidstory_main.myCookieStoremain.getCookies().size(); s++) {
			                // 쿠키를 SharedPreferences에 쿠키 쓰기
			                pref.put_cookie(Xidstory_main.myCookieStoremain.getCookies().get(s).getName(),
			                        Xidstory_main.myCookieStoremain.getCookies().get(s).getValue(),
			                        Xidstory_main.myCookieStoremain.getCookies().get(s).getDomain(),
			                        Xidstory_main.myCookieStoremain.getCookies().get(s).getPath());
			                Log.e("name",Xidstory_main.myCookieStoremain.getCookies().get(s).getName());
			    		}
			    		
			    		// Preferences get the current studentgubun and xiddeptnm from memory,
			    		// since this reply's user category and department are not read.
			    		pref.put_main_value(idstr,URLEncoder.encode(pass,"UTF-8"),realname,Xidstory_main.did
			    			,Integer.toString(Xidstory_main.studentgubun),Xidstory_main.xiddeptnm
			    			,Xidstory_main.mac_id,Xidstory_main.mac_name);


                    	JSONObject jallp4 = jallp.getJSONObject("rollbooksang");
                    	Log.e("start1","start1");
			    		// Semesters are decoded as in the other paths, but m_edit and
			    		// roll_book_edit are not touched here.
			    		if(jallp4 != null)
                    	{
			    			Xidstory_main.hyear = jallp4.getString("sugang_year");
							String semcode = jallp4.getString("sugang_semester");
							// 학기 번호가 길면 5~6번째 자리로 학기 구분
							String sugang_semester_num = jallp4.getString("sugang_semester_num");
							if(sugang_semester_num.length()>5)
							semcode=sugang_semester_num.substring(4, 6);
							if(semcode!=null)
							{
								if(semcode.equals("1") || semcode.equals("10"))
								{
									// 1학기일경우
							  		Xidstory_main.hsemester = "1";
								}
								else if(semcode.equals("15"))
								{
									// 여름계절일경우
									Xidstory_main.hsemester = "여름계절";
								}
								else if(semcode.equals("2") || semcode.equals("20"))
								{
									// 2학기일경우
									Xidstory_main.hsemester = "2";
								}
								else if(semcode.equals("25"))
								{
									// 겨울계절일경우
									Xidstory_main.hsemester = "겨울계절";
								}
							}
							else
							{
								Xidstory_main.hsemester = "1";
							}
                    	}
            		}
            		catch(Exception e)
            		{
            			// Any failure while reading the user data is logged, and the result is
            			// still returned below.
            			Log.e("error_prelogin",e.getMessage());
            		}
		           // The launching intent is reused as the result data, tagged with gubun login,
		           // before the activity finishes.
		           Intent t = loginActivity.this.getIntent();
			       t.putExtra("gubun", "login");
			       setResult(RESULT_OK, t);
			       finish();
            	}
        	}
        	catch(JSONException e)
        	{
        		Log.e("trace",e.getMessage());
        	}
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
        	toastshow(getText(R.string.all_message1).toString());
        	// A failed request shows the error toast and finishes without setting a result.
        	finish();
        }

    });
}
/**
 * Builds the indeterminate, cancelable spinner for DEFAULT_PROGRESS_BAR. The Activity keeps it for
 * later showDialog calls until removeDialog discards it.
 */
@Override
protected Dialog onCreateDialog(int id) {
  switch (id) {
  case DEFAULT_PROGRESS_BAR:
		dlgProgress = new ProgressDialog(this);
		dlgProgress.setMessage(getText(R.string.all_message3).toString());
		dlgProgress.setIndeterminate(true);
		dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgProgress.setCancelable(true);
		return dlgProgress;
  default:
   return super.onCreateDialog(id);
  }
}
/**
 * Returns true when offline, after showing a toast. When mobile info is present, either mobile or
 * Wi-Fi being CONNECTED counts as online; without it, only Wi-Fi is checked. Any exception, such
 * as a null NetworkInfo for Wi-Fi, returns false, so the caller proceeds.
 */
public boolean get_internet() {
	try {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// mobile 데이터 망이 연결되었는지
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
					|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				return false;
			} else {
				toastshow(getText(R.string.chmsg_str4).toString());
				return true;
			}
		} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return false;
		} else {
			toastshow(getText(R.string.chmsg_str4).toString());
			return true;
		}
	} catch (Exception e) {
		return false;
	}
}
/**
 * Shows the update dialog at most once per process, and only while the activity is not finishing.
 * popcnt is set before that test, so a prompt skipped while finishing is not offered again.
 */
public void newversion(final String packname)
{
	if(!popcnt.equals("0"))
	{
		return;
	}
	else
	{
		popcnt="1";
		if(!isFinishing())
		{
			new AlertDialog.Builder(this)
				.setTitle(getText(R.string.login_string1).toString())
				.setMessage(getText(R.string.all_message23).toString())
				.setIcon(R.drawable.icon)
				.setPositiveButton(getText(R.string.login_string2).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Opens the store listing of packname through the market URI
								// scheme; the activity stays open.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packname));
								startActivity(intent);
							}
						})
				.setNegativeButton(getText(R.string.login_string3).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Declining the update exits the app the same way the back button
								// does.
								moveTaskToBack(true);
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
		                }
					})
				.show();
		}
	}

}
}
