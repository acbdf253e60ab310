/*
 * Runs the Cocos2d-x game activity and bridges its native code to Android: native methods push
 * settings and callbacks into the game, and public methods give native code dialogs, device facts,
 * manifest meta-data, vibration, notifications, avatar upload and feedback. onCreate stores the
 * instance in the static _activity, and most static helpers read through it, so they work only
 * after the activity is created. Work that touches views is moved onto the UI thread with
 * runOnUiThread, and calls back into native code are queued on the GL surface's event thread with
 * queueEvent. The order-parameter builders produce name-value lists signed with an MD5 of the app
 * key and the order fields. The SDK hooks here do nothing and return false.
 */
package com.gg.qipai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Land3 extends Cocos2dxActivity{
	
	//付费状态
	public static final int PAY_RLT_SUCCESSED = 0;
	public static final int PAY_RLT_FAILED = 1;
	public static final int PAY_RLT_CANCEL = 2;
	public static final int PAY_RLT_GET_FAILED = 3;

	//付费类型
	public static final int PAY_TYPE_SMS = 1;
	/**
	 * The pay types are distinct powers of two (1, 2, 4, 8, 16), so several can be ORed into one
	 * int and tested with &.
	 */
	public static final int PAY_TYPE_SDK = 2;
	public static final int PAY_TYPE_ALI = 4;
	public static final int PAY_TYPE_XQT = 8;
	public static final int PAY_TYPE_HEE = 16;

	//应用配置
	public static final int APP_CFG_SDK = 1;						// 是否使用SDK
	/**
	 * The configuration flags are also single bits; for example, SDK use plus SMS pay is 1 | 8 =
	 * 9.
	 */
	public static final int APP_CFG_SDK_LOGIN = 2;				// SDK是否支持登陆
	public static final int APP_CFG_VISITOR_LOGIN = 4;			// SDK是否支持游客登陆
	public static final int APP_CFG_SMS_PAY = 8;					// 用户是否需要进行短信充值
	public static final int APP_CFG_RECHARGE = 16;				// 用户是否允许非短信充值
	public static final int APP_CFG_REAL_NAME = 32;				// 用户是否需要进行实名注册
	public static final int APP_CFG_VISITOR_SMS_PAY = 64;		// 游客登陆能否直接短信充值
	public static final int APP_CFG_VISITOR_RECHARGE = 128;		// 游客登陆能否非短信充值
	public static final int APP_CFG_FORCE_EVEN_PAY = 256;		// 强制平充支付(不允许用户自已选择面额)
	public static final int APP_CFG_HIDE_VISITOR_LOGIN = 512;	// 隐藏游客登陆按钮
	public static final int APP_CFG_SHOW_SDK_LOGO = 1024;		// 显示SDK的LOGO
	public static final int APP_CFG_SINGLE_MODE = 2048;			// 单机模式
	public static final int APP_CFG_COMPLETE_PACK = 4096;		// 此包含有完整合辑

	//功能
	protected UploadAvatar mUA = null;
	/**
	 * Created lazily on the UI thread by SDKUserVoice() and then reused for later calls.
	 */
	protected UserVoice mUV = null;
	
	//native
	public static native void SetAppConfig(int gameMask);
	public static native boolean SDKStartGame(String appKey, String otherInfo);

	/**
	 * OnNotifyPayResult calls this from the GL surface's event queue, not from the caller's
	 * thread.
	 */
	public static native void OnPayResult(int payfor, int pid, int rlt, String info);
	public static native void OnSDKQuitAccount(int uid);

	public static native void OnUserVoiceResult(int uid, boolean success, String info); 
	// 反馈客服电话
	public static native void SetServicePhone(String phone);
	// 静音设置
	public static native void SetSoundEnable(boolean enable);
	// webroot
	public static native void SetWebRoot(String webroot);
	public static native void CheckUpdate();
	public static native void CancelUpdate();
	// 充值不接入SDK需要传入值信息
	public static native void SetPayInfo(int type, int moneyUnit, int moneyNum);
	// 上传头像
	public static native void OnUploadAvatarSuccess(int uid);

	/**
	 * Null until onCreate runs; static helpers that dereference it throw if called before then.
	 */
	public static Land3 _activity;
	/**
	 * Returns the same reference as _activity, typed as Object.
	 */
	public static final Object getInstance(){
			return _activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the next two calls, because cleanOldFiles and getWebRoot reach the
		// package manager through _activity.
		_activity = this;
		//清除旧版本的文件
		cleanOldFiles();
		// The WEB_ROOT meta-data string is joined directly to "index.php", so a root that ends in
		// "/" yields root/index.php.
		SetWebRoot(getWebRoot()+"index.php");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Adds a launcher shortcut only on the first start recorded in preferences.
		checkAndCreate();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded, so canceled picks never reach mUA, and nothing is forwarded
		// while mUA is still null.
		if (resultCode == Activity.RESULT_OK) {
			if (mUA != null)
				mUA.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {  
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:  
	    		modifyVolume(-1);
	    		return true;
	    	case KeyEvent.KEYCODE_VOLUME_UP:  
	    		modifyVolume(1);
	    		return true;
    	}  
        // Volume keys adjust the music stream here alone; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);  
    } 

	/**
	 * Moves the music stream one step from its current level and shows the system volume UI; for
	 * example, level 7 with val -1 becomes 6.
	 */
	protected void modifyVolume(int val){
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		int nCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nCurrentVolume + val, AudioManager.FLAG_SHOW_UI);
	}


	/**
	 * The "isfrist" flag defaults to true, so a fresh install creates the shortcut, and the flag
	 * is written false on every start afterwards.
	 */
	protected void checkAndCreate() {
		SharedPreferences preferences = getSharedPreferences("isfrist_file", MODE_PRIVATE);
		boolean isFirst = preferences.getBoolean("isfrist",true);
		if(isFirst)
			createShortCut();
		//修改isfrist值，让程序下次启动时不再创建快捷方式
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isfrist", false);
		editor.commit(); 
	}
	
	protected void createShortCut() {  
		// Broadcasts the launcher's install-shortcut action, with duplicate=false asking the
		// launcher not to add a second copy.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		shortcutIntent.putExtra("duplicate", false);  
		//图标
		int iconid = getResources().getIdentifier("icon", "drawable",getPackageName());
		int appnameid = getResources().getIdentifier("app_name", "string",getPackageName());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(appnameid));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),iconid);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		//功能-要激活程序的Activity  
		Intent launchIntent = new Intent(this.getApplicationContext(), Land3.class);  
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcutIntent);
	}  
	
    /**
     * These SDK entry points perform no work and report false to the caller.
     */
    public boolean SDKLogin() {
    	return false;
    }

    public boolean SDKSwitchAccounts() {
    	return false;
    }

    public boolean SDKRecharge(int uid, String uuid, final int money, int payfor, int pid, int moneyUnit, int type) {
    	return false;
    }
    
    public boolean SDKRealNameReg() {
    	return false;
    }
    
    public boolean SDKUpgradeAccounts(int uid) {
    	return false;
    }

    public boolean SDKShare() {
    	return false;
    }

    public boolean SDKShareFriend() {
    	return false;
    }

    public void SDKShare1(String picName) {

    }
    
    public void SDKShareSceen(String picName) {
    }

    public void moreButtonClicked()
    {

    }

    public void backButtonClicked()
    {
		// Built on the UI thread because native code may call this from the GL thread; confirming
		// finishes the activity and ends the process with System.exit.
		_activity.runOnUiThread(new Runnable() {
            public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage("您确认要退出游戏？");
				builder.setTitle("退出游戏");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_activity.finish();
						System.exit(0);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
            }
        });
    }

    //获取版本号
  	public static int getVersionCode() {
  		// Stays 0 when the package lookup throws, and cleanOldFiles then compares that 0 with the
  		// stored version.
  		int versionCode = 0;  
  		try{  
  			PackageManager manager = _activity.getPackageManager();  
  			PackageInfo info = manager.getPackageInfo(_activity.getPackageName(), 0);
  			versionCode = info.versionCode;  
  		}catch(Exception e){  
  			e.printStackTrace();
  			Log.d("Land3","+++++++++GetVersionCodeFailed:"+e.getMessage());
  		}  
  		return versionCode;  
  	}
  	
    //获取版本程序名
  	public static String getVersionName() {
  		// Stays an empty string when the lookup fails.
  		String versionName = "";  
  		try{  
  			PackageManager manager = _activity.getPackageManager();  
  			PackageInfo info = manager.getPackageInfo(_activity.getPackageName(), 0);
  			versionName = info.versionName;  
  		}catch(Exception e){  
  			e.printStackTrace();
  			Log.d("Land3","+++++++++GetVersionFailed:"+e.getMessage());
  		} 
  		return versionName;
  	}
  	
    //获取渠道号
    public static int getChannelCode() {
    	// Bundle.getInt gives 0 when CHANNEL_CODE is absent or is not an int.
    	int channelCode = getMetaData().getInt("CHANNEL_CODE");
    	Log.d("Land3","+++++++++ChannelCode="+channelCode);
    	return channelCode;
    }
    
    public static String getWebRoot() {
    	return getMetaString("WEB_ROOT");
    }

    /**
     * Returns null when the package lookup fails, or when the manifest has no meta-data.
     */
    public static Bundle getMetaData(){
    	Bundle meta = null;
    	try{
    		PackageManager manager = _activity.getPackageManager();
    		ApplicationInfo applicationInfo = manager.getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
    		meta = applicationInfo.metaData;
    	} catch(Exception e) {
    		e.printStackTrace();
    		Log.d("Land3", "+++++++++getMetaDataFailed:"+e.getMessage());
    	}
    	return meta;
    }
    
    public static String getMetaString(String name) {
    	String value=null;
    	try{
    		PackageManager manager = _activity.getPackageManager();
    		ApplicationInfo applicationInfo = manager.getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle meta = applicationInfo.metaData;
    		// A missing key gives null, and a null metaData throws inside the try, so both cases
    		// return null.
    		value = meta.getString(name);
    	} catch(Exception e) {
    		e.printStackTrace();
    		Log.d("Land3", "+++++++++getMetaStringFailed:"+e.getMessage());
    	}
    	return value;
    }
    
    public static int getMetaInt(String name) {
    	// Defaults to 0 for a missing key, a non-int value or a failed lookup.
    	int retval = 0;
    	try{
    		PackageManager manager = _activity.getPackageManager();
    		ApplicationInfo applicationInfo = manager.getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle meta = applicationInfo.metaData;
    		retval = meta.getInt(name);
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.d("Land3", "+++++++++getMetaIntFailed:"+e.getMessage());
    	}
    	return retval;
    }
    
    public static void openInBrowser(final String url) {
		// The url is parsed as given and opened by whichever app handles ACTION_VIEW for it.
		_activity.runOnUiThread(new Runnable() {	
			public void run() {
				_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
    }
    
    /**
     * The dialog is not cancelable, so the back key cannot close it; "update now" opens the url
     * and exits, while "later" exits when bForce is set, and otherwise dismisses and queues
     * CancelUpdate on the GL thread for native code.
     */
    public void ShowUpdateDlg(final String url, final boolean bForce) {
    	runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setCancelable(false);
				builder.setMessage(bForce ? "当前版本必须更新才能继续使用，是否立即更新？" : "检测到新版本，是否立即更新？");
				builder.setTitle("游戏更新");

				builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						finish();
						System.exit(0);
					}
				});

				builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (bForce) {
							_activity.finish();
							System.exit(0);
						} else {
							dialog.dismiss();
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
									public void run() {
										CancelUpdate();
									}
							});
						}
					}
				});
				builder.create().show();
			}
		});
    }
	
    //震动
    public static void openVibrate(int milliseconds)
    {
		// Vibrates once for the given number of milliseconds; stopVibrate cancels a vibration that
		// is still running.
		Vibrator vib = (Vibrator)_activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    //取消震动
    public static void stopVibrate()
    {
		Vibrator vib = (Vibrator)_activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }

    //返回硬件设备唯一标识码
    public String GetUUID(){ 
    	// Tries the telephony device id first, then Build.SERIAL unless it is "unknown", then the
    	// ANDROID_ID secure setting, returning the first usable value.
    	String serialnum=null;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = tm.getDeviceId();
        if (tmDevice == null || tmDevice.isEmpty())
        {
        	tmSerial = android.os.Build.SERIAL;
            if ("unknown".equals(tmSerial))
            {
                androidId = android.provider.Settings.Secure.getString(getContext().getContentResolver(),    android.provider.Settings.Secure.ANDROID_ID);
                serialnum = androidId;
            }
            else
    			serialnum = tmSerial;
        }
        else 
			serialnum = tmDevice;
    	return serialnum;
   }
    
    //判断是否为飞行模式
    public static boolean isAirplaneMode(){
		// A missing setting reads as 0, which counts as not in airplane mode.
		int isAirplaneMode = Settings.System.getInt(_activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return 1 == isAirplaneMode;
    }

    //SIM卡是否准备好
    public static boolean isSimReady(){
		TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    
    //判断数据连接是否打开
    public static boolean isOpenNetwork() {
    	ConnectivityManager connManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// True only when an active network exists and reports itself available.
    	return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable();
    }
    

	/**
	 * Lower-case digits, so md5 output is lower-case hex.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Hashes the string's bytes in the platform default charset and writes each digest byte as two
	 * hex digits, high nibble first; byte 0x3A becomes "3a", giving 32 characters for the 16-byte
	 * digest, or null when MD5 is unavailable.
	 */
	public static final String md5(final String s) {
	     try {  
            MessageDigest digest = MessageDigest.getInstance("MD5");  
            digest.update(s.getBytes());  
            byte[] b = digest.digest();  
            StringBuilder sb = new StringBuilder(b.length * 2);  
            for (int i = 0; i < b.length; i++) {  
                sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);  
                sb.append(HEX_DIGITS[b[i] & 0x0f]);  
            }  
            return sb.toString(); 
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();
            return null;  
        }  
	 }  
	
	/**
	 * The key hashes appKey, uid, payfor, pid, money and moneyUnit concatenated as decimal text
	 * with no separators; appKey "k", uid 5, payfor 1, pid 2, money 600, moneyUnit 100 hashes
	 * "k512600100". moneyUnit is sent as "receiver", and sdkuid only when it is non-null.
	 */
	public static final ArrayList <NameValuePair>makePlaceOrderParam(final String appKey, final String sdk, int money, int uid, int payfor, int pid, int moneyUnit, final String sdkuid) {
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("act", "place_order"));
		ary.add(new BasicNameValuePair("sdk", sdk));
		ary.add(new BasicNameValuePair("ver", Integer.toString(getVersionCode())));
		ary.add(new BasicNameValuePair("channel", Integer.toString(getChannelCode())));
		ary.add(new BasicNameValuePair("uid", Integer.toString(uid)));
		ary.add(new BasicNameValuePair("key", md5(appKey+uid+payfor+pid+money+moneyUnit)));
		ary.add(new BasicNameValuePair("money", Integer.toString(money)));
		ary.add(new BasicNameValuePair("payfor", Integer.toString(payfor)));
		ary.add(new BasicNameValuePair("id", Integer.toString(pid)));
		ary.add(new BasicNameValuePair("receiver", Integer.toString(moneyUnit)));
		if (sdkuid != null) {
			ary.add(new BasicNameValuePair("sdkuid", sdkuid));
		}
		return ary;
	}

	/**
	 * The key hashes appKey + uid + order + money + flag; appKey "k", uid 5, order "A1", money
	 * 600, flag "f" hashes "k5A1600f".
	 */
	public static final ArrayList <NameValuePair>makeCancelOrderParam(final String appKey, final String sdk, final String order, int money, int uid, final String flag) { 
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("act", "cancel_order"));
		ary.add(new BasicNameValuePair("sdk", sdk));
		ary.add(new BasicNameValuePair("ver", Integer.toString(getVersionCode())));
		ary.add(new BasicNameValuePair("channel", Integer.toString(getChannelCode())));
		ary.add(new BasicNameValuePair("uid", Integer.toString(uid)));
		ary.add(new BasicNameValuePair("key", md5(appKey + uid + order + money + flag)));
		ary.add(new BasicNameValuePair("money", Integer.toString(money)));
		ary.add(new BasicNameValuePair("flag", flag));
		ary.add(new BasicNameValuePair("order", order));
		return ary;
	}
	
	/**
	 * Lets any thread report a payment result; the native OnPayResult then runs on the GL thread.
	 */
	public static void OnNotifyPayResult(final int payfor, final int pid, final int rlt, final String info) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				OnPayResult(payfor, pid, rlt, info);
			}			
		});
	}

	/**
	 * Runs on the UI thread, so the NotificationHandler built in doStartService binds to the main
	 * looper, where its postDelayed notifications are delivered.
	 */
	public void doStartNotificationService(final NotificationInfo [] info) {
		runOnUiThread(new Runnable() {
			public void run() {
				NotificationService.doStartService(Land3.this, info);
			}
		});
	}
	
	/**
	 * Stops the service only if a handler was created by an earlier start; the service's onDestroy
	 * then clears the scheduled notifications.
	 */
	public void doStopNotificationService() {
		NotificationService.doStopService(this);
	}
	
	/**
	 * Returns true at once, before the upload runs on the UI thread, and reuses the same
	 * UploadAvatar for later calls.
	 */
	public boolean UploadAvatar(final int uid, final String session, final String picName) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mUA == null) {
					mUA = new UploadAvatar(Land3.this);
				}
				mUA.doUploadAvatar(picName, uid, session, getChannelCode(), getVersionCode());
			}
		});
		return true;
	}
	
	/**
	 * Like UploadAvatar, this returns true before the work runs, and it keeps one UserVoice for
	 * all calls.
	 */
	public boolean SDKUserVoice(final int uid, final int type, final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mUV == null) {
					mUV = new UserVoice();
				}
				mUV.Execute(uid, type, content);
			}
		});
		return true;
	}
	
    public void doRestart() {
        // Relaunches through the package's launch intent with CLEAR_TOP, then finishes this
        // activity and exits the process so the new start begins from a fresh process.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
	}
    
    public static int getResVersion()
    {
        // Reads RES_VER from meta-data, giving 0 when it is absent.
        return getMetaInt("RES_VER");

    }

    public static String getNetworkType()
    {
        ConnectivityManager connManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        // Returns the active network's type name, or "无" when there is no active network.
        return networkinfo != null ? networkinfo.getTypeName() : "无";
    }
    
    public static String getPhoneType()
    {
        return android.os.Build.MODEL;
    }
    
    public static String getSystemVer()
    {
        // Prefixes the release string with "android", with no separator between them.
        return "android"+android.os.Build.VERSION.RELEASE;
    }
    
	/**
	 * Any difference between the stored and current version code wipes the files directory
	 * recursively; on a first install the stored value is 0, so the wipe runs unless the version
	 * code is also 0.
	 */
	private void cleanOldFiles() {
		SharedPreferences preferences = getSharedPreferences("version", MODE_PRIVATE);
		int verRecord = preferences.getInt("version", 0);
		int ver = getVersionCode();
		if (ver != verRecord) {
			deleteFilesByDirectory(getFilesDir(), true);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("version", ver);
			editor.commit();
		}
	}

	/**
	 * Recurses into a subdirectory before deleting it, because File.delete removes only empty
	 * directories; the top directory itself is kept, and with delFolder false subdirectories that
	 * still hold files stay.
	 */
	private static void deleteFilesByDirectory(File directory, boolean delFolder) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
		
				if (delFolder && item.isDirectory()) {
					deleteFilesByDirectory(item, delFolder);
				}
				item.delete();
			}
		}
	}

	/**
	 * Returns 0 when no drawable named "icon" exists.
	 */
	public static int getIconID() {
		return _activity.getResources().getIdentifier("icon", "drawable",_activity.getPackageName());
	}
	public static String getAppName() {
		int appnameid = _activity.getResources().getIdentifier("app_name", "string",_activity.getPackageName());
		return _activity.getString(appnameid);
	}
}
