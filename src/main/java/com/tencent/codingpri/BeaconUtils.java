/*
 * Wraps startup of the Beacon reporting library behind an eagerly created singleton. InitBeacon
 * starts the default reporter, sets global extra parameters and requests the qimei asynchronously;
 * the callback stores it in a static field that getQimei returns, an empty string until then.
 * Report sends one event and logs its result.
 */
package com.tencent.codingpri;

import android.content.ContextWrapper;
import android.util.Log;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.util.HashMap;
import java.util.Map;

public class BeaconUtils {

    public static BeaconUtils beaconUtilsInstance = new BeaconUtils();
    public static final String TAG = "Beacon";

    private String MAIN_APP_KEY = "YOUR_BEACON_APP_KEY";

    private static String qimei = "";

    public static BeaconUtils getInstance() {
        return beaconUtilsInstance;
    }

    public static void ReportLaunch() {
    }

    public static String getQimei() {
        return qimei;
    }

    /**
     * Turns off the library's logging and strict mode and sets channel 10001 before start, then
     * logs how many milliseconds startup took.
     */
    private void init(ContextWrapper contextWrapper) {
        Log.d(TAG, "=====================Powered By Beacon========================");
        long beginTime = System.currentTimeMillis();


        // beacon 初始化
        BeaconReport.getInstance().setLogAble(false);
        BeaconReport.getInstance().setStrictMode(false);
        BeaconReport.getInstance().setChannelID("10001");

        BeaconConfig config = BeaconConfig.builder().build();
        // 初始化默认实例
        BeaconReport.getInstance().start(contextWrapper, MAIN_APP_KEY, config);
        Log.d(TAG, "beacon sdk init cost time: " + (System.currentTimeMillis() - beginTime));
    }

    private void initSubTunnel() {
    }

    private void setAdditional() {
        // 全局公共属性设置
        Map<String, String> additional = new HashMap<>();
        additional.put("additional_key", "additional_value");
        BeaconReport.getInstance().setAdditionalParams(additional);
    }

    /**
     * init runs first so the reporter has been started before the extra parameters are set and the
     * qimei is requested; the calls go through the singleton even when invoked on another
     * instance.
     */
    public void InitBeacon(ContextWrapper contextWrapper) {
        BeaconUtils.getInstance().init(contextWrapper);

        // 【可选】设置子tunnel
        BeaconUtils.getInstance().initSubTunnel();

        // 【可选】设置全局公共参数
        BeaconUtils.getInstance().setAdditional();

        BeaconUtils.getInstance().asyncGetQimei();
    }

    public void Report(BeaconEvent beaconEvent) {
        // Unlike AppActivity, which calls BeaconReport directly, this logs the event id, error
        // code and message of each report.
        EventResult eventResult = BeaconReport.getInstance().report(beaconEvent);
        Log.i(TAG, "EventResult{ eventID:" + eventResult.eventID + ", errorCode: " + eventResult.errorCode + ", errorMsg: " + eventResult.errMsg + "}");
    }


    public void asyncGetQimei() {
        BeaconReport.getInstance().getQimei(new IAsyncQimeiListener() {

            @Override
            public void onQimeiDispatch(Qimei qimei) {
                BeaconUtils.qimei = qimei.toString();
                Log.i(TAG, "onQimeiDispatch: " + qimei.toString());
            }
        });
    }
}
