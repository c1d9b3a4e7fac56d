/*
 * Bridges a Unity game to native Android services: Unity calls the public methods here, and
 * results go back through UnityPlayer.UnitySendMessage to the "Main GameObject" receiver. Login,
 * relogin, purchase, logout, role submission and exit all go through the BeldelinProxy singleton,
 * whose init and listeners are registered in onCreate. Optional AppsFlyer, Bugly, Google and
 * TeaAgent/EventUtils support is switched on from manifest metadata in initConfig, and the
 * resulting support flags gate every later call into those SDKs. Lifecycle callbacks are forwarded
 * to the proxy, and a broadcast receiver registered only between onResume and onPause keeps the
 * battery and Wi-Fi fields current.
 */
package com.beldelin.nogi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.platform.widget.BeldelinDialog;
import com.beldelin.tools.crashhandler.CrashHandler;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    IntentFilter intentFilter;
    /**
     * Battery charge as a percentage, written only by the receiver; it stays 0 until the first
     * battery broadcast arrives.
     */
    int battery;
    /**
     * Wi-Fi signal bucket from 0 to 4, reset to 0 on every Wi-Fi broadcast and raised only when a
     * BSSID is present.
     */
    int wifiStrength;
    /**
     * Each support flag starts false and is set only in initConfig, so any SDK call made before
     * onCreate sees every service as disabled.
     */
    boolean supportAppsflyer;
    boolean supportBugly;
    boolean supportGoogle;
    boolean supportToutiao;
    /**
     * Levels that trigger an AppsFlyer "level" event; this stays null unless AppsFlyer was enabled
     * in initConfig.
     */
    List<Integer> trackLevels;
	static final String TAG = "nogi";
	Xunfei xunfei = new Xunfei(this);
	/**
	 * Created lazily and reused, so keys from earlier SubmitRoleInfo calls stay in the bundle and
	 * are sent again unless overwritten.
	 */
	Bundle roleInfo;

	/**
	 * Shared by Login and Relogin, so both routes report to Unity the same way; only retCode 0
	 * sends "klsso,username,userid" to OnLoginSuccess, and a failure is only logged, so Unity gets
	 * no callback for it.
	 */
	public Beldelin.LoginListener loginListener = new Beldelin.LoginListener(){
        @Override
        public void onComplete(int retCode, String retMsg, BeldelinEntity beldelinEntity)
        {
            if (retCode == 0) {
                Log.i(TAG,"beldelin login success");
                String klsso = beldelinEntity.getKLSSO();
                String username = beldelinEntity.getUname();
                String userid = beldelinEntity.getUserId();
                Log.i(TAG,String.format("username:%s userid:%s", username,userid));
                UnityPlayer.UnitySendMessage("Main GameObject", "OnLoginSuccess", klsso +","+username+","+userid);
            } else {
                Log.i(TAG,"beldelin login fail");
            }
        }
	};
	public void Login(){
		Log.i(TAG,"Login");
		BeldelinProxy.getInstance().doLogin(MainActivity.this, loginListener);
	}


	public void Relogin()
	{
		Log.i(TAG,"Relogin");
        BeldelinProxy.getInstance().reLogin(MainActivity.this, loginListener);
	}
    public void SetBeldelinServerId(String serverid)
    {
        Log.i(TAG,"SetBeldelinServerId:" + serverid);
        BeldelinProxy.getInstance().setBeldelinServerId(serverid);
    }

    /**
     * The listener passed here only logs; coins are reported to analytics only by the
     * purchase-success listener registered in onCreate.
     */
    public void Purchase(String itemName, int price, int appRate, String partnersOrderId){
		Log.i(TAG,"itemName:" + itemName + ", price:" + price +", appRate:" +appRate+",partnersOrderId:"+partnersOrderId );
        BeldelinProxy.getInstance().purchase(
                MainActivity.this,
                itemName,
                price,
                appRate,
                partnersOrderId,
                new Beldelin.PurchaseDialogListener() {

                    @Override
                    public void onComplete(final int retCode, String retMsg) {
                        Log.i(TAG,"Purchase.onComplete:" + "arg0:" + retCode +", arg1:" + retMsg);

                    }
                }
        );
    };


    /**
     * Order matters: initConfig sets the support flags, and the proxy callbacks registered
     * afterwards read supportGoogle, supportAppsflyer and supportToutiao when they fire.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the Beldelin init below, because that callback reads supportGoogle.
        initConfig();
		CrashHandler.init(this);
		// The filter is only built here and is registered in onResume, so it must exist before the
		// first resume.
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		BeldelinProxy.getInstance().init(this, new Beldelin.initCallback() {

			@Override
			public void onComplete(int retCode, Object data) {
				Log.i(TAG,"beldelin init");
                // Google connects only after Beldelin init completes.
                if(supportGoogle)
                {
                    connectGoogle();
                }
			}
		});

		//设置注销账号监听
		BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener() {
			@Override
			public void onLogout(Object obj) {
				Log.i(TAG,"beldelin logout");
                UnityPlayer.UnitySendMessage("Main GameObject", "OnLoginOut", obj.toString());
			}
		});

		//设置支付回调监听
		BeldelinProxy.getInstance().setPurchaseSuccessListener(new Beldelin.PurchaseListener() {

			@Override
			public void onComplete(int retCode, String retMsg) {
                // A JSONException from a missing "data", "pay_amount" or "pay_coins" field is
                // swallowed, so that purchase is simply not reported to analytics.
                if (retCode == 0)
                {
					try {
						JSONObject json = BeldelinUtil.parseJson(retMsg);
						JSONObject data = json.getJSONObject("data");
						String pay_amount = data.getString("pay_amount");
						String pay_coins = data.getString("pay_coins");
						if (supportAppsflyer) {
							Map<String, Object> eventValue = new HashMap<String, Object>();
							// Revenue is the coin count divided by 3; for example, pay_coins "30"
							// gives af_revenue 10.0 in USD. A non-numeric value throws
							// NumberFormatException, which is not caught here.
							eventValue.put("af_revenue", Float.parseFloat(pay_coins) / 3);
							eventValue.put("af_currency", "USD");
							AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", eventValue);
						}
						if (supportToutiao) {
							// The cast binds to the parsed float before the integer division, so
							// "31" becomes 31 / 3 = 10.
							EventUtils.setPurchase(null, null, null, 0,
									null, null, true, (int)Float.parseFloat(pay_coins) / 3);
						}
					}
					catch (JSONException e)
					{
					}
				}
			}
		});
	}
	/**
	 * Reads manifest metadata and treats both null and "" as absent; each service's flag is set
	 * only when its key is present.
	 */
	void initConfig(){
		String appsflyerKey = BeldelinUtil.getMetadata(this, "appsflyerKey");
		String s = BeldelinUtil.getMetadata(this, "trackLevels");
		// AppsFlyer needs both appsflyerKey and trackLevels to be non-empty; if either is missing,
		// tracking stays off completely.
		if(appsflyerKey == null || "".equals(appsflyerKey) || s == null || "".equals(s)){

		}
		else{
			supportAppsflyer = true;
			trackLevels = new ArrayList<Integer>();
			// For example, "5,10,20" becomes [5, 10, 20]. Entries are not trimmed, so "5, 10"
			// throws NumberFormatException and aborts onCreate.
			String[] levels = s.split(",");
			for (String t : levels)
			{
				trackLevels.add(Integer.parseInt(t));
			}

			AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {

				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {

				}

				@Override
				public void onAttributionFailure(String errorMessage) {

				}
			};

			// init with the key must come before startTracking on the application; the conversion
			// listener's callbacks are all empty.
			AppsFlyerLib.getInstance().init(appsflyerKey, conversionDataListener, getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(this.getApplication());
		}
		Log.i(TAG,String.format("supportAppsflyer:%b,trackLevels:%s",supportAppsflyer,s));
		s = BeldelinUtil.getMetadata(this, "BUGLY_APPID");
		if(s == null || "".equals(s)){

		}
		else{
			supportBugly = true;
			CrashReport.initCrashReport(this);
		}
		Log.i(TAG,String.format("supportBugly:%b,%s",supportBugly,s));
		// This only records that Google support is available; the connection itself starts later,
		// in the Beldelin init callback.
		s = BeldelinUtil.getMetadata(this, "com.google.android.gms.games.APP_ID");
		if(s == null || "".equals(s)){

		}
		else{
			supportGoogle = true;
		}
		Log.i(TAG,String.format("supportGoogle:%b,%s",supportGoogle,s));
		s = BeldelinUtil.getMetadata(this, "toutiao_appid");
		if(s == null || "".equals(s)){

		}
		else{
			supportToutiao = true;
			String channel = BeldelinUtil.getMetadata(this, "Beldelin.unionId");
			// The channel falls back to the literal "123" when Beldelin.unionId is absent, and
			// toutiao_appid must parse as an int for setAid.
			TeaConfig config = TeaConfigBuilder.create(this)
					.setAppName("nogi").setChannel(channel == null || "".equals(channel) ? "123" : channel)
					.setAid(Integer.parseInt(s))
					.createTeaConfig();

			TeaAgent.init(config);
			EventUtils.setRegister("kl", true);
		}
		Log.i(TAG,String.format("supportToutiao:%b,%s",supportToutiao,s));
	}

	/**
	 * Input is "key,value" pairs joined by "|". For example, "submitType,upgrade|roleLevel,10"
	 * stores submitType=upgrade and roleLevel=10 and, if 10 is in trackLevels, sends "level10".
	 * submitType must be present in this call or an earlier one.
	 */
	public void SubmitRoleInfo(String roleInfoStr){
		if(roleInfo == null) roleInfo = new Bundle();
		// The pipe is escaped because split takes a regex, and a bare "|" would split between
		// every character.
		String[] roleInfoArr = roleInfoStr.split("\\|");
		for(String role:roleInfoArr){
			String[] roleArr = role.split(",");
			// A pair with no comma stores an empty value, and text after a second comma is
			// dropped.
			roleInfo.putString(roleArr[0],roleArr.length>1?roleArr[1]:"");
		}

		// The full accumulated bundle is submitted before the event branches run, whatever the
		// submitType.
		BeldelinProxy.getInstance().submitRoleInfo(MainActivity.this,roleInfo);


		String submitType = roleInfo.getString("submitType");
		if(submitType.equals("createRole")){
			Log.i(TAG,"appsflyer create role");
			sendAFEvent("character");

			if(supportToutiao)
			{
				EventUtils.setRegister("kl", true);
			}
		}
		else if(submitType.equals("upgrade")) {
			if (supportAppsflyer) {
				if (trackLevels != null && !trackLevels.isEmpty()) {
					// roleLevel must be present and numeric whenever submitType is "upgrade" and
					// AppsFlyer has track levels.
					int level = Integer.parseInt(roleInfo.getString("roleLevel"));
					if (trackLevels.contains(level)) {
						sendAFEvent("level" + level);

					}
				}
			}
		}
	}

	/**
	 * Returns one of "none", "wifi", "sTwoG", "sThreeG", "TwoG" or "lThreeG". Only TYPE_WIFI is
	 * checked by type; every other connection is classified by its subtype alone.
	 */
	public String GetNetType(){
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "none";
		}

		int type = networkInfo.getType();
		int subType =     networkInfo.getSubtype();

		// Any other mobile subtype reports "none", the same as having no network.
		if (type == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
			return "sTwoG";
		} else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType==TelephonyManager.NETWORK_TYPE_EVDO_B) {
			return "sThreeG";
		} else if ( subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE ) {
			return "TwoG";
		} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType==TelephonyManager.NETWORK_TYPE_HSDPA ) {
			return "lThreeG";
		} else {
			return "none";
		}
	}

	/**
	 * Reads a whole asset into a buffer sized by available(). It returns null if the AssetManager
	 * is missing or an exception occurs, and in that case the exception message is logged.
	 */
	public byte[] getBytes(String fileName) {
		byte[] mBytes = null;
		AssetManager am = getAssets();
		if (am != null) {
			try {

				InputStream is = am.open(fileName);
				int length = is.available();

				mBytes = new byte[length];
				is.read(mBytes);

				is.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
			}
		}

		return mBytes;
	}

	/**
	 * Replaces the primary clip with a plain-text clip labeled "data".
	 */
	public void copyToClipboard(String text)
	{
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData cd = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(cd);
	}

	public void nativecrash(){
		if(supportBugly) {
			CrashReport.testNativeCrash();
		}
	}
	public void Javacrash(){
		if(supportBugly) {
			CrashReport.testJavaCrash();
		}
	}
    public void setBugglyData(String key, String value){
        if(supportBugly) {
            CrashReport.putUserData(this, key, value);
        }
    }
	/**
	 * Goes through nativecrash, so nothing happens unless Bugly was enabled.
	 */
	public void CrashTest()
	{
        nativecrash();
	}

	/**
	 * The event is sent with no values and is silently skipped when AppsFlyer is disabled.
	 */
	public void sendAFEvent(String eventName)
	{
		if(supportAppsflyer) {
			Log.i(TAG, "sendAFEvent:" + eventName);
			AppsFlyerLib.getInstance().trackEvent(this, eventName, null);
		}
	}

    /**
     * Strings are looked up by name at runtime. A missing name gives id 0, and getString then
     * throws Resources.NotFoundException.
     */
    public void ShowQuitDialog(){
        int nameid = getResources().getIdentifier("nogi_quit", "string", getPackageName());
        int okid = getResources().getIdentifier("nogi_ok", "string", getPackageName());
        int noid = getResources().getIdentifier("nogi_cancel", "string", getPackageName());
        Quit(getString(nameid),getString(okid),getString(noid),this);
    }

    /**
     * The proxy decides which path runs: onNodialog shows a local confirm dialog, and onComplete
     * finishes the activity immediately.
     */
    public void Quit(final String title, final String suretext, final String canceltext,final Context context) {

        BeldelinProxy.getInstance().exit(this,
                new Beldelin.ExitCallback() {
                    @Override
                    public void onNodialog(){
                        // The cancel button has no listener, so it only closes the dialog; the
                        // confirm button finishes the activity.
                        BeldelinDialog dialog = new BeldelinDialog(context);
                        dialog.setTitle(title);
                        dialog.setNegativeButton(canceltext,null);
                        dialog.setPositiveButton(suretext,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }

                        });
                        dialog.show();
                    }
                    @Override
                    public void onComplete() {
                        MainActivity.this.finish();
                    }
                });

    }

    public void shareLocalImg(String title,String filepath){
	    // The callback only logs, so Unity is not told whether sharing succeeded.
	    BeldelinShare2.getInstance().shareLocalImg(MainActivity.this,title,null,filepath,60, 100,200,Color.BLACK,new Beldelin.DialogListener(){
            public void onComplete(int retCode, String retMsg){
                Log.i(TAG,"share callback");
            }
        });
	}

	/**
	 * Returns the shared public DCIM folder path, not an app-private directory.
	 */
	public String GetCameraPhotoPath(){
        File file =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return file.getAbsolutePath();
    }

	/**
	 * Asks the media scanner to index the file so it shows up in gallery apps.
	 */
	public void BroadCastPhoto(String file){
        File myCaptureFile = new File(file);
        Intent media=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        media.setData(Uri.fromFile(myCaptureFile));
        getApplicationContext().sendBroadcast(media);
    }


    /**
     * The change applies only to this window and runs on the UI thread. WindowManager.LayoutParams
     * reads 0 to 1 as brightness and a negative value as following the system setting.
     */
    public void SetScreenBrightness(final float brightness)
    {
        Log.i(TAG,"SetScreenBrightness:"+brightness);
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Window mWindow = getWindow();
                WindowManager.LayoutParams mParams = mWindow.getAttributes();
                mParams.screenBrightness = brightness;
                mWindow.setAttributes(mParams);
            }
        });

    }
	//closeflag|title|desc|b1|b2|b3|context
    public void ShowDialog(final String closeflag, final String title, final String desc, final String btn1, final String btn2, final String btn3, final String context) {
        // Posted with runOnUiThread so the dialog is built on the main thread whatever thread
        // calls it. The answer goes to OnDialogResult as "context|1", "context|2" or "context|3"
        // for the positive, negative and neutral buttons.
        Log.i(TAG,title+"|"+closeflag+"|"+btn1+"|"+btn2+"|"+btn3+"|"+context);
    	runOnUiThread(new Runnable(){
             public void run() {
				 // The dialog can be dismissed with back or an outside touch unless closeflag is
				 // exactly "false".
				 final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
						 .setTitle(title)
						 .setMessage(desc)
						 .setPositiveButton(btn1, null)
						 .setNeutralButton(btn3, null)
						 .setCancelable(!closeflag.equals("false"))
						 .setNegativeButton(btn2, null)

						 .create();
				 // show() must come first because getButton returns the buttons only after the
				 // dialog is shown. Setting a View listener replaces the default dismiss, so each
				 // handler calls dismiss itself.
				 alertDialog.show();
				 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						 new View.OnClickListener() {
							 @Override
							 public void onClick(View v)
							 {
								 UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult", context+"|1");
								 alertDialog.dismiss();
							 }
						 }
				 );
				 alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
						 new View.OnClickListener() {
							 @Override
							 public void onClick(View v)
							 {
								 UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult", context+"|2");
								 alertDialog.dismiss();
							 }
						 }
				 );
				 if(!btn3.equals(""))
				 {
					 alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
							 new View.OnClickListener() {
								 @Override
								 public void onClick(View v)
								 {
									 UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult", context+"|3");
									 alertDialog.dismiss();
								 }
							 }
					 );
				 }
				 else
				 {
					 // An empty third label hides the neutral button entirely, so only two choices
					 // can be reported.
					 alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
				 }
             }
         });
    }

	/**
	 * Immersive mode is applied again on every focus change, whether focus is gained or lost,
	 * because the system can bring the bars back.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG,"focus change");
		super.onWindowFocusChanged(hasFocus);
		fullScreen();
	}

	/**
	 * A metadata key that is null is left out of the JSON, because put with a null value removes
	 * the key. full_app_quality must be present and numeric, since parseInt would throw
	 * NumberFormatException, which the JSONException catch does not handle.
	 */
	public String GetBuilderConfig() {
		JSONObject json = new JSONObject();
		try {
			json.put("lang_id", BeldelinUtil.getMetadata(this, "nogi.lang_id"));
			json.put("app_id_prefix", BeldelinUtil.getMetadata(this, "nogi.app_id_prefix"));
			json.put("ly_name", BeldelinUtil.getMetadata(this, "nogi.ly_name"));
			json.put("local_version", BeldelinUtil.getMetadata(this, "nogi.local_version"));
			json.put("full_app_quality", Integer.parseInt(BeldelinUtil.getMetadata(this, "nogi.full_app_quality")));
			json.put("server_url", BeldelinUtil.getMetadata(this, "nogi.server_url"));
			String start = BeldelinUtil.getMetadata(this, "nogi.start");
			// "start" is included as an int only when the metadata is non-empty.
			if (!(start == null || "".equals(start))) {
				json.put("start", Integer.parseInt(start));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.i(TAG,json.toString());
		return json.toString();
	}

	public void ShowToast(String msg) {
		BeldelinToastUtil.showMessage(this, msg);
	}

	/**
	 * Returns "" when there is no clip or the clip is not plain text; otherwise it reads only the
	 * first item.
	 */
	public String GetTextFromClipboard(){
		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		String s = "";
		if (cm != null && cm.hasPrimaryClip()) {
			ClipDescription d = cm.getPrimaryClipDescription();
			if (d.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item i = cm.getPrimaryClip().getItemAt(0);
				s = i.getText().toString();
			}

		}
		return s;
	}

	/**
	 * Metadata "achievement_" + key holds "id" or "id,steps". A missing or empty entry makes the
	 * call a silent no-op.
	 */
	void unlockAchievements(String key){

		String achievement = BeldelinUtil.getMetadata(this,"achievement_" + key);
		if(achievement == null || "".equals(achievement)){
			return;
		}

		String[] fields = achievement.split("\\,");
		final String id = fields[0];

		Log.i(TAG,"unlock achievement id:" + id);
		GoogleSdk.unlockAchievements(MainActivity.this,id,new GoogleSdk.Callback(){
			@Override
			public void onComplete(int retCode, String retMsg)
			{
				BeldelinUtil.logd("beldelin.googlesdk.incrementAchievements", "retCode:" + retCode + "|retMsg:" + retMsg);

			}
		});
	}
	void incrementAchievements(String key){

		String achievement = BeldelinUtil.getMetadata(this,"achievement_" + key);
		if(achievement == null || "".equals(achievement)){
			return;
		}

		// For example, "X,5" increments achievement X by 5 steps. This method needs the second
		// field, while unlockAchievements reads only the id.
		String[] fields = achievement.split("\\,");
		final String id = fields[0];

		Log.i(TAG,"increment achievement id:" + id);
		GoogleSdk.incrementAchievements(MainActivity.this, id, Integer.parseInt(fields[1]), new GoogleSdk.Callback(){
			@Override
			public void onComplete(int retCode, String retMsg)
			{
				BeldelinUtil.logd("beldelin.googlesdk.incrementAchievements", "retCode:" + retCode + "|retMsg:" + retMsg);
			}
		});
	}
	void showAchievements(){
		Log.i(TAG,"showAchievements");
		GoogleSdk.showAchievements(MainActivity.this);
	}

	/**
	 * Called only from the Beldelin init callback when supportGoogle is set; the result callback
	 * is empty, so a failure is not reported.
	 */
	void connectGoogle(){
		GoogleSdk.connectGoogle(MainActivity.this, true, new GoogleSdk.Callback(){
			@Override
			public void onComplete(int retCode, String retMsg)
			{
			}
		});
	}

	@Override
	public void onLowMemory() {
		Log.w(TAG,"onLowMemory");
		UnityPlayer.UnitySendMessage("Main GameObject", "OnLowMemory", "");
	}

	@Override
	public void onTrimMemory(int level) {
		Log.w(TAG,"onTrimMemory:" + level);
		// Only the critical running level is forwarded, with the same OnLowMemory message used by
		// onLowMemory.
		if(level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			UnityPlayer.UnitySendMessage("Main GameObject", "OnLowMemory", "");
		}
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		BeldelinProxy.getInstance().onNewIntent(this, intent);
	}
    /**
     * Each lifecycle callback is forwarded to the proxy. Start, resume, restart and activity
     * results are forwarded after super, and pause, stop and destroy are forwarded before it.
     */
    @Override
    public void onStart() {
      super.onStart();
      BeldelinProxy.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
      BeldelinProxy.getInstance().onStop(this);
      super.onStop();
    }

    @Override
    public void onResume() {
      super.onResume();
      BeldelinProxy.getInstance().onResume(this);
      if(supportToutiao) {
        TeaAgent.onResume(this);
      }

	  // Registering for the sticky battery broadcast delivers the current level right away, so
	  // battery updates on each resume.
	  registerReceiver(receiver, intentFilter);
    }
	/**
	 * Flags build up by API level: ICS hides the navigation bar, Jelly Bean adds fullscreen, and
	 * KitKat adds sticky immersive mode. Below ICS nothing changes.
	 */
	private  void fullScreen() {
		int curApiVersion = Build.VERSION.SDK_INT;
		if (curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 隐藏虚拟按键，并且全屏
			int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (curApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (curApiVersion >= Build.VERSION_CODES.KITKAT) {
				flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
	}
    @Override
    public void onPause() {
      BeldelinProxy.getInstance().onPause(this);
      super.onPause();
      if(supportToutiao) {
        TeaAgent.onPause(this);
      }


      // This pairs with the registration in onResume, so the fields stop updating while the
      // activity is paused.
      unregisterReceiver(receiver);
    }

    @Override
  public void onRestart() {
      super.onRestart();
      BeldelinProxy.getInstance().onRestart(this);
    }

    @Override
    public void onDestroy() {
      BeldelinProxy.getInstance().onDestroy(this);
      super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

	/**
	 * Both the battery check and the Wi-Fi check run independently on each broadcast. The fields
	 * are read only by code outside this receiver.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// For example, level 45 with scale 50 gives 90. Integer division truncates, and a
				// missing scale defaults to 100.
				battery = level * 100 / scale;
			}
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
					|| WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())){
				wifiStrength = 0;
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null && wifiInfo.getBSSID() != null) {
					// Splits the RSSI into 5 buckets, 0 to 4, so values are comparable across
					// devices.
					wifiStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				}
			}
		}
	};
}
