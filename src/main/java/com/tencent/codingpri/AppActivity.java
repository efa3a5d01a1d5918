/*
 * Hosts the Cocos2d-x game and layers a full-screen web view fragment over its GL surface,
 * switching between them by visibility and screen orientation. Deep-link intents whose host is
 * xgame carry a query that is stored in Cocos local storage on first launch and sent to the Cocos
 * side as JSON afterwards. In-app broadcasts with a func extra, and the back key, drive opening
 * and hiding the web view, orientation and the real exit. Lifecycle calls are forwarded to
 * SDKWrapper, start and stay times are reported as Beacon events, and an album pick is checked,
 * subsampled when large and uploaded as the new avatar, with failures sent to updateAvatar as
 * retCode values.
 */
package com.tencent.codingpri;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.codingpri.fragment.CodingWebViewFragment;
import com.tencent.tauth.d;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

    private String TAG = "AppActivity";

    //通用广播接收器
    private BroadcastReceiver mBroadcastReceiver = null;
    //codingWebView
    private CodingWebViewFragment mWebViewFragment = null;

    //coco的gameview
    private Cocos2dxGLSurfaceView mGlSurfaceView = null;

    // network
    private NetworkStateBroadcastReceiver mNetworkStateBroadcastReceiver = null;

    /**
     * Milliseconds since the epoch, set only by reportStartInterval from onCreate and read by
     * reportAppStaySeconds from onStop, so every stop of the same instance measures from creation
     * rather than from the latest start.
     */
    private long startTime = 0;
    private List<String> mSchemeQueries = new ArrayList<>();

    /**
     * From API 28 the window is kept out of the display cutout, so the game view is laid out only
     * in the area beside or below a notch; older versions keep the default placement.
     */
    private void adjustLayout()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Acts only on intents with data whose host is xgame and that carry a query string; anything
     * else returns quietly. isFirstLaunch is true from onCreate and false from onNewIntent.
     */
    private void handleIntent(Intent intent, Boolean isFirstLaunch) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        if (!host.equals("xgame")) {
            return;
        }

        String schemeQuery = uri.getQuery();
        if (schemeQuery == null) {
            return;
        }

        // indexOf matches hideWeb anywhere in the query, for example in a=1&hideWeb=1, and the
        // whole query is still passed on afterwards.
        if (schemeQuery.indexOf("hideWeb") != -1) {
            hideCodingWebView();
        }

        // On the first launch the query is saved under SchemeQuery in Cocos local storage, which
        // onCreate has initialised by then; later intents send it straight to the Cocos side.
        if (isFirstLaunch) {
            Cocos2dxLocalStorage.setItem("SchemeQuery", schemeQuery);
        } else {
            sendSchemeQueryToCocos(schemeQuery);
        }
    }

    /**
     * Returns true only when the fragment is visible, after clearing its history, hiding it,
     * forcing landscape, showing the GL view again and sending a hideWeb message; dispatchKeyEvent
     * uses the false result to fall through to onBackPressed.
     */
    private boolean hideCodingWebView()
    {
        if (mWebViewFragment.isVisible())
        {
            mWebViewFragment.clearHistory();
            getFragmentManager().
                    beginTransaction().hide(mWebViewFragment).commit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mGlSurfaceView.setVisibility(View.VISIBLE);
            sendHideWebToCocos();
            return true;
        }

        return false;
    }

    /**
     * The null checks keep repeat calls from registering either receiver twice.
     */
    private void initBroadcastReceiver() {
        Log.d(TAG, "initBroadcastReceiver");
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "onReceiveBroadcast");
                    if(intent != null)
                    {
                        String func = intent.getStringExtra("func");
                        Log.d(TAG, "onReceiveBroadcast func: " + func);
                        // Dispatches on the "func" extra; a missing one and values not listed here
                        // are ignored.
                        if (func == null) {
                            return;
                        }
                        switch (func)
                        {
                            case "hideCodingWebView":
                            {
                                hideCodingWebView();
                                break;
                            }
                            case "openUrl":
                            {
                                String url = intent.getStringExtra("url");
                                String dir = intent.getStringExtra("dir");
                                openUrl(url, dir);
                                break;
                            }
                            case "setOrientation":
                            {
                                String dir = intent.getStringExtra("dir");
                                setOrientation(dir);
                                break;
                            }
                            case "handleActualBackPressed":
                            {
                                handleActualBackPressed();
                                break;
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // Senders inside the app must use the VIEW action and put the command in the func
            // extra, plus url and dir where the command reads them.
            intentFilter.addAction("android.intent.action.VIEW");
            // The receiver is not exported, so only broadcasts from inside the app reach it: from
            // API 33 by the flag, below it by a signature permission that only this app holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter,
                        getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }

        // This receiver is registered on the activity, while the first is on the application
        // context; onDestroy unregisters each on the same context, which unregisterReceiver
        // requires.
        if (mNetworkStateBroadcastReceiver == null) {
            // network
            mNetworkStateBroadcastReceiver = new NetworkStateBroadcastReceiver();
            // 去获取一次当前网络
            mNetworkStateBroadcastReceiver.getCurrentNetType(this);
            // 注册广播接收器
            IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // 也可以增加wifi变化的广播接收器
            iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mNetworkStateBroadcastReceiver, iFilter);
        }

    }

    /**
     * Registers the device for push; both outcomes are only logged, so a failed registration does
     * not stop startup.
     */
    private void initTpns() {

        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush","注册成功，设备token为：" + data);
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush","注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    /**
     * Only creates the fragment; it is attached to the activity on the first openUrl call.
     */
    private void initWebViewFragment() {
        Log.d(TAG, "initWebViewFragment");
        if (mWebViewFragment == null) {
            mWebViewFragment = new CodingWebViewFragment();
        }
    }

    /**
     * On the first call a FrameLayout with id coding_web_view_container is added on top of the
     * content and the fragment is added into it; later calls reuse it and only show it. The URL is
     * then loaded, the orientation set from dir, and the GL view made invisible so the web view
     * covers the game.
     */
    private void openUrl(String url, String dir) {
        Log.d(TAG, "openUrl url: " + url  + ", dir: " + dir);

        if (mWebViewFragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (!mWebViewFragment.isAdded()) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.setId(R.id.coding_web_view_container);

                this.addContentView(frameLayout, param);
                fragmentTransaction.add(R.id.coding_web_view_container, mWebViewFragment);
            }

            fragmentTransaction.show(mWebViewFragment).commit();

            mWebViewFragment.openUrl(url);
        }

        setOrientation(dir);

        // INVISIBLE keeps the GL view's size in the layout, so it needs no relayout when
        // hideCodingWebView makes it visible again.
        mGlSurfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports whole seconds since startTime as a real-time app_end event with CodingServer.uin as
     * user id; for example 125,900 ms elapsed gives 125.
     */
    private void reportAppStaySeconds() {
        long now = new Date().getTime();
        long staySeconds = (now - startTime) / 1000;

        Log.d(TAG, "reportAppStaySeconds: " + staySeconds + " now: " + now + " startTime: " + startTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put(BeaconEventBuilder.EVENT_PARAMS_STAY_TIME, String.valueOf(staySeconds));
        params.put(BeaconEventBuilder.EVENT_PARAMS_USER_ID, CodingServer.uin);

        BeaconEvent beaconEvent = BeaconEventBuilder.CreateEventNative(true, BeaconEventBuilder.EVENT_APP_END, params);
        BeaconReport.getInstance().report(beaconEvent);
    }

    /**
     * The previous open time is read before the new one is saved, so the interval spans two
     * launches; a stored value of 0 or less leaves the interval out of the event.
     */
    private void reportStartInterval() {
        long lastOpenTime = Common.getLastOpenTime();
        Common.saveLastOpenTime();
        startTime = new Date().getTime();

        Map<String, String> params = new HashMap<String, String>();
        if (lastOpenTime > 0) {
            // Integer division gives whole hours, for example 5,400,000 ms (90 minutes) becomes 1
            // and 3,599,999 ms becomes 0.
            long startInterval = (startTime - lastOpenTime) / (3600 * 1000); // 小时
            params.put(BeaconEventBuilder.EVENT_PARAMS_START_INTERVAL, String.valueOf(startInterval));
            Log.d(TAG, "reportStartInterval: " + startInterval + " startTime: " + startTime + " lastOpenTime: " + lastOpenTime);
        } else {
            Log.d(TAG, "reportStartInterval: " + startTime + " lastOpenTime: " + lastOpenTime);
        }

        BeaconEvent beaconEvent = BeaconEventBuilder.CreateEventNative(true, BeaconEventBuilder.EVENT_APP_START, params);
        BeaconReport.getInstance().report(beaconEvent);
    }

    /**
     * The message is {"type":"hideWeb"}; errors are only printed.
     */
    private void sendHideWebToCocos() {
        Log.d(TAG, "sendHideWebToCocos");
        try {
            JSONObject pMessage = new JSONObject();
            pMessage.put("type", "hideWeb");
            String jsonMessage = pMessage.toString();
            CodingInterface.getInstance().SendToCocos(jsonMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message is {"type":"schemeQuery","body":query}, with the raw query string as body.
     */
    private void sendSchemeQueryToCocos(String query) {
        Log.d(TAG, "SendSchemeQueryToCocos query: " + query);
        try {
            JSONObject pMessage = new JSONObject();
            pMessage.put("type", "schemeQuery");
            pMessage.put("body", query);

            String jsonMessage = pMessage.toString();

            CodingInterface.getInstance().SendToCocos(jsonMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any dir other than exactly portrait or landscape, such as Portrait or auto, leaves the
     * sensor-driven orientation.
     */
    private void setOrientation(String dir) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        if (dir.equals("portrait")) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (dir.equals("landscape")) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        setRequestedOrientation(orientation);
    }

    /**
     * Opens this app's system settings page with request code MSG_CODING_TOKEN_RSP;
     * onActivityResult does not act on that code.
     */
    private void showLessPrivilegeOpenAlbum(String message) {
        // The only button opens the settings page; dismissing the dialog otherwise does nothing
        // further.
        new AlertDialog.Builder(AppActivity.this)
                .setTitle("警告！")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        Uri uri = Uri.fromParts("package", getPackageName(), null);

                        intent.setData(uri);
                        startActivityForResult(intent, CodingConstants.MSG_CODING_TOKEN_RSP);
                    }
                }).show();
    }

    /**
     * Decodes the file with sampling, re-encodes it as PNG into temp.png in the external cache
     * directory, overwriting any earlier copy, and uploads that file. A null decode returns
     * without notifying Cocos; an exception sends retCode -2 to updateAvatar.
     */
    private void uploadCompressImage(String picturePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Images with both sides above 200 are subsampled by the shorter side over 100: 1080x1920
        // gives 1080 / 100 = 10, 250x400 gives 2; at 200 or less on either side the full image is
        // decoded.
        if (width > 200 && height > 200) {
            options.inSampleSize = Math.min(width, height) / 100;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

        if (bitmap == null) {
            return;
        }

        try {
            // Below API 8 nothing is written or uploaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File imageFile = new File(getExternalCacheDir() + File.separator + "temp.png");
                imageFile.createNewFile();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] buffer = stream.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    fos.write(buffer);
                    fos.flush();
                }

                CodingServer.uploadFile(imageFile.getName(), imageFile);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            CodingInterface.getInstance().updateAvatar(new JSONObject(Collections.singletonMap("retCode", -2)));
        }
    }

    private void writeJavaLastUpdateTime() {
        try {
            Context active_activity_context = getContext();
            PackageManager packageManager = active_activity_context.getPackageManager();
            final String packageName = active_activity_context.getPackageName();
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            Cocos2dxLocalStorage.setItem("JavaLastUpdateTime", Long.toString(pkgInfo.lastUpdateTime));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While the fragment exists, only the back key's release is intercepted: the web view may
     * consume it by going back in its history, otherwise a visible web view is hidden, otherwise
     * the back dialog opens. Every branch returns true, so the default back handling never sees
     * that release.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mWebViewFragment != null)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (mWebViewFragment.onKeyDown(KeyEvent.KEYCODE_BACK, event)) {
                    return true;
                } else if (hideCodingWebView()) {
                    return true;
                } else {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 实际执行返回键退出函数
    public void handleActualBackPressed()
    {
        // Bypasses the overridden onBackPressed, which only opens the back dialog, and runs the
        // superclass back handling; the broadcast func handleActualBackPressed reaches it.
        Log.d(TAG, "handleActualBackPressed");
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    /**
     * Request codes 11101 and 10102 are passed to d.a with the interface's login listener whatever
     * the result code, before the superclass and SDKWrapper see the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);

        if (requestCode == 11101 || requestCode==10102) {
            d.a(requestCode, resultCode, data, CodingInterface.getInstance().loginListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

        // Only successful results go on to the album handling below.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 100000 is the album pick for the avatar. Results other than JPEG or PNG send
        // retCode -1, a null decode sends -3, and an exception while decoding only marks the
        // error, so nothing is sent.
        if (requestCode == 100000) {
            boolean hasErr = false;
            Uri uri = data.getData();
            Log.d(TAG, "Uri = " + uri);

            Bitmap bm = null;
            String mimeType = this.getContentResolver().getType(uri);
            Log.d(TAG, "mimeType = " + mimeType);
            if (!"image/jpeg".equals(mimeType) && !"image/png".equals(mimeType)) {
                hasErr = true;
                Log.d("CodingServer", "format error");
                try {
                    JSONObject message = new JSONObject();
                    message.put("retCode", -1);
                    CodingInterface.getInstance().updateAvatar(message);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // This full decode supplies only the width and height; uploadCompressImage
                    // decodes the file again from its real path using them.
                    bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

                    if(bm == null) {
                        hasErr = true;
                        Log.e("Tag", "bm is null");
                        JSONObject message = new JSONObject();
                        message.put("retCode", -3);
                        CodingInterface.getInstance().updateAvatar(message);
                    }
                } catch (Exception ex) {
                    hasErr = true;
                    ex.printStackTrace();
                }
            }

            if (!hasErr) {
                uploadCompressImage(Common.getRealPathFromUri(this, uri), bm.getWidth(), bm.getHeight());
            }
        }

    }

    // The back button opens the back dialog instead of leaving directly
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        CodingInterface.getInstance().openBackDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Local storage is initialised before writeJavaLastUpdateTime and handleIntent write to it,
     * and reportStartInterval sets startTime as the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this instance is not the task root, nothing below runs, so no receivers, fragment,
        // push registration or start report exist for it.
        if (!isTaskRoot()) {
            return;
        }

        adjustLayout();

        SDKWrapper.getInstance().init(this);

        CodingInterface.getInstance().Init(this);
        CodingInterface.getInstance().setMainActivity(this);
        
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");

        // init
        initBroadcastReceiver();
        initWebViewFragment();
        initTpns();

        writeJavaLastUpdateTime();
        handleIntent(getIntent(), true);

        reportStartInterval();
    }

    /**
     * Builds the GL view with 5-6-5 RGB, no alpha, a 16-bit depth and 8-bit stencil buffer, and
     * keeps it in mGlSurfaceView for openUrl and hideCodingWebView to toggle.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        this.mGlSurfaceView = glSurfaceView;
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return this.mGlSurfaceView;
    }

    /**
     * The null checks cover an instance whose onCreate stopped early and registered nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
        // 反注册广播接收器
        if (mBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        }
        if (mNetworkStateBroadcastReceiver != null) {
            unregisterReceiver(mNetworkStateBroadcastReceiver);
        }
    }

    /**
     * Intents delivered to the running activity take the not-first-launch path, so their query
     * goes straight to Cocos.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);

        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();

    }

    /**
     * Request 100000 opens the album once every permission is granted, and an empty result array
     * counts as granted; a denial that may be asked again sends retCode -4. Request 100002 does
     * nothing here on success.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String errorMessage = "";

        switch (requestCode) {
            case 100000: {
                boolean hasPermissionDismiss = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                        // 判断是否被拒绝并且点击了不再提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            errorMessage = "请前往 权限管理-> 读写手机存储，打开相关权限，否则无法替换本地头像！";
                            // A permanent denial shows the settings dialog and returns at once, so
                            // no retCode is sent and later results are not checked.
                            showLessPrivilegeOpenAlbum(errorMessage);
                            return;
                        }
                    }
                }

                if (hasPermissionDismiss == false) {
                    CodingInterface.doOpenAlbum();
                } else {
                    try {
                        JSONObject message = new JSONObject();
                        message.put("retCode", -4);
                        CodingInterface.getInstance().updateAvatar(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 100002: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // 判断是否被拒绝并且点击了不再提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            errorMessage = "请前往 权限管理-> 读写手机存储，打开相关权限，否则无法保存到相册！";
                            showLessPrivilegeOpenAlbum(errorMessage);
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * SDKWrapper is told before the superclass call here and after it in onStop; the running flag
     * is true between start and stop.
     */
    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
        CustomActivityManager.getInstance().setAppRunning(true);
    }

    /**
     * Each stop reports the stay time and clears the running flag set in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();

        reportAppStaySeconds();
        CustomActivityManager.getInstance().setAppRunning(false);
    }


}
