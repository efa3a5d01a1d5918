// Stand-in for the Beacon analytics SDK (not rebuilt): it keeps its settings, logs each event's
// code, type and params (with the additional params) and sends nothing anywhere.
package com.tencent.beacon.event.open;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BeaconReport {

    public static final String TAG = "BeaconReport";

    private static final BeaconReport sInstance = new BeaconReport();

    private String channelID = "";
    private Map<String, String> additionalParams = new HashMap<>();
    private String qimei = null;
    private long eventCount = 0;

    public static BeaconReport getInstance() {
        return sInstance;
    }

    public void setLogAble(boolean logAble) {
    }

    public void setStrictMode(boolean strictMode) {
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setAdditionalParams(Map<String, String> additionalParams) {
        this.additionalParams = new HashMap<>(additionalParams);
    }

    public void start(Context context, String appKey, BeaconConfig config) {
        qimei = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "start appKey=" + appKey + " channel=" + channelID);
    }

    /** Dispatches the qimei made at start; before start there is none to dispatch. */
    public void getQimei(IAsyncQimeiListener listener) {
        if (qimei != null) {
            listener.onQimeiDispatch(new Qimei(qimei));
        }
    }

    public EventResult report(BeaconEvent event) {
        Map<String, String> params = new HashMap<>(additionalParams);
        params.putAll(event.params);
        Log.i(TAG, "report code=" + event.code + " type=" + event.type + " params=" + params);
        return new EventResult(++eventCount, 0, "");
    }
}
