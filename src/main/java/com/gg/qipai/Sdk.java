/*
 * Connects the game to the WeChat open SDK for login and sharing. onCreate builds and registers
 * the shared static wxApi, and every share and login method uses it, so onCreate must run first.
 * Each share method posts work to the UI thread, checks that the WeChat client is installed
 * (showing a toast if not), and then sends a request. loginGame signs the auth code with an MD5
 * key, calls the server's sdklogin.php, and on success hands the raw response to SDKStartGame on
 * the Cocos2d-x GL thread.
 */
package com.gg.qipai;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gg.utils.ProgressUtil;
import com.gg.utils.SdkListener;
import com.gg.utils.SdkTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.yx1013.az.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class Sdk extends Land3 {
    private static final String TAG = "Sdk";

    /**
     * The same id goes to both createWXAPI and registerApp in onCreate, so both calls always get
     * the same value.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Set only in onCreate; the share and login methods call it directly, so they need onCreate to
     * have run first.
     */
    public static IWXAPI wxApi;
    public static boolean isWXLogin = false;

    @Override
    public boolean SDKLogin() {
        // The login request runs later on the UI thread, so the returned true only means the work
        // was posted, not that login succeeded.
        Sdk.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLogin();
            }
        });

        return true;
    }

    @Override
    public boolean SDKShare() {
        Sdk.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The install check comes before any request is built, so with no WeChat client
                // only the warning toast appears and nothing is sent.
                if (!wxApi.isWXAppInstalled()) {
                    //提醒用户没有按照微信客户端
                    Log.w(TAG, "微信客户端未安装，请确认");
                    Toast.makeText(_activity, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    String url = "https://download.example/app";
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = url;
                    msg.description = "风行蹦胡";
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds tags the request, so two shares in the same
                    // millisecond get the same tag.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // The timeline scene posts to the user's moments; the friend-share methods
                    // below use the session scene to send to a chat instead.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }
            }
        });

        return true;
    }

    @Override
    public boolean SDKShareFriend() {
        Sdk.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!wxApi.isWXAppInstalled()) {
                    //提醒用户没有按照微信客户端
                    Log.w(TAG, "微信客户端未安装，请确认");
                    Toast.makeText(_activity, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    String url = "https://download.example/app";
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "风行蹦胡";
                    msg.description = "风行蹦胡";
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // The session scene sends the link to a chosen chat rather than the timeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                }
            }
        });
        return true;
    }

    @Override
    public void SDKShare1(final String data) {
        Sdk.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!wxApi.isWXAppInstalled()) {
                    //提醒用户没有按照微信客户端
                    Log.w(TAG, "微信客户端未安装，请确认");
                    Toast.makeText(_activity, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    String url = "https://download.example/app";
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;

                    // data is "title*description"; without a description it is sent empty
                    String[] resStr = data.split("\\*");
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = resStr[0];
                    // For example "Win*Come play" gives title "Win" and description "Come play",
                    // "Win" alone gives an empty description, and in "a*b*c" the part "c" is
                    // dropped.
                    msg.description = resStr.length > 1 ? resStr[1] : "";
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                }
            }
        });
    }

    @Override
    public void SDKShareSceen(final String data) {
        Sdk.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!wxApi.isWXAppInstalled()) {
                    //提醒用户没有按照微信客户端
                    Log.w(TAG, "微信客户端未安装，请确认");
                    Toast.makeText(_activity, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    // data is a local image file path; if the file is missing the share silently
                    // ends with only a debug log and no toast.
                    final File file = new File(data);
                    if (!file.exists()) {
                        Log.d("share", "reqShare file not exists:" + data);
                        return;
                    }

                    Bitmap bmp = BitmapFactory.decodeFile(data);
                    WXImageObject imgObj = new WXImageObject(bmp);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // The 128x72 thumbnail is scaled from the full bitmap before that bitmap is
                    // recycled, because scaling reads its pixels.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 128, 72, true);
                    bmp.recycle();
                    // Passing true recycles thumbBmp after its PNG bytes are taken, so it must not
                    // be used after this line.
                    msg.thumbData = Sdk.bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                    Log.d("id", "reqShare Ok:" + data);
                }
            }
        });
    }

    /**
     * Encodes the bitmap as PNG (lossless, so the quality of 100 has no effect) and can recycle
     * it, so a caller passing true gives up the bitmap; close errors are printed and the bytes are
     * still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * For example "img" gives "img" followed by the current milliseconds, and null gives the
     * milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows a toast, so it has to run on the UI thread; SDKLogin posts it there.
     */
    public void initLogin() {
        if (!wxApi.isWXAppInstalled()) {
            //提醒用户没有按照微信客户端
            Log.w(TAG, "微信客户端未安装，请确认");
            Toast.makeText(Sdk.this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
        } else {
            Random random = new SecureRandom();
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks the user to authorize access to their profile info, not just a
            // silent login.
            req.scope = "snsapi_userinfo";
            // The state is a random int from SecureRandom, sent with the request and echoed back
            // by WeChat with the result.
            req.state = String.valueOf(random.nextInt());
            wxApi.sendReq(req);
        }
    }

    public void loginGame(String code) {
        SdkTask task = SdkTask.newInstance();

        final ProgressDialog progress = ProgressUtil.show(Sdk.this, R.string.login_title,
                R.string.login_message, null);
        String appkey = getString(R.string.app_key);
        final String sdk = getString(R.string.sdk);
        int channel = getChannelCode();
        int ver = getVersionCode();

        // The key is the MD5 of app key, code, channel and version joined as strings; for example
        // "k", "c", 3 and 12 give md5("kc312").
        String key = md5(appkey + code + channel + ver);
        String url = getWebRoot() + sdk + "/sdklogin.php?code=" + code + "&orderNum=yx10001013" + "&ver=" + ver + "&channel=" + channel + "&key=" + key;
        task.doRequest(Sdk.this, url, new SdkListener() {
            @Override
            public void onResponse(final String response) {
                // The progress dialog is dismissed first in both callbacks, so it never stays on
                // screen whatever the outcome.
                progress.dismiss();
                try {
                    JSONObject dataJsonObj = new JSONObject(response);
                    // A response without error_code defaults to 0 and counts as success.
                    int errorCode = dataJsonObj.optInt("error_code", 0);
                    if (errorCode == 0) {
                        // The game start is queued onto the Cocos2d-x GL thread so engine code
                        // runs there; the return skips the failure toast.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                SDKStartGame(sdk, response);
                            }
                        });
                        return;
                    } else {
                        // getString throws if "error" is missing; that JSONException, like an
                        // unparseable response, falls through to the failure toast.
                        String error = dataJsonObj.getString("error");
                        Log.d(TAG, "errorCode=" + errorCode + error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on any non-zero error code or any JSON parse failure.
                Toast.makeText(Sdk.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled() {
                progress.dismiss();
                Toast.makeText(Sdk.this, "登录已取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This recorder is created and given a mic source, then released without prepare or start.
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.release();

        // The third argument makes the SDK check the app signature, and registerApp must follow
        // before the client will accept requests from this app.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
