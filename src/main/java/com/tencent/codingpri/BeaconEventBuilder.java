/*
 * Builds Beacon events from either a JSON description or native arguments; both paths add
 * Common.getBeaconCommonData() to the parameters and map the real-time flag to EventType.REALTIME,
 * otherwise NORMAL.
 */
package com.tencent.codingpri;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.EventType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconEventBuilder {

    public static final String EVENT_APP_START = "app_start";
    public static final String EVENT_APP_END = "app_end";
    public static final String EVENT_PARAMS_START_INTERVAL = "start_interval";
    public static final String EVENT_PARAMS_STAY_TIME = "stay_time";
    public static final String EVENT_PARAMS_USER_ID = "user_id";

    /**
     * Expects code, realType and params keys, for example
     * {"code":"app_start","realType":true,"params":{"a":"1"}}; a missing key throws JSONException.
     * Common data is added after the event's own params, so a shared key takes the common value.
     */
    public static BeaconEvent CreateEvent(String eventJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(eventJson);
        String code = jsonObject.getString("code");
        boolean realType = jsonObject.getBoolean("realType") ;
        JSONObject paramsJson = jsonObject.getJSONObject("params");
        Map<String, String> params = new HashMap<>();
        for (Iterator<String> it = paramsJson.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = paramsJson.getString(key);
            params.put(key, value);
        }
        params.putAll(Common.getBeaconCommonData());
        return BeaconEvent.builder()
                .withCode(code)
                .withParams(params)
                .withType(realType ? EventType.REALTIME : EventType.NORMAL)
                .build();
    }

    /**
     * Adds the common data into the caller's map itself, so the map must be mutable and is changed
     * for the caller.
     */
    public static BeaconEvent CreateEventNative(Boolean isRealType, String code, Map<String, String> params) {
        params.putAll(Common.getBeaconCommonData());
        return BeaconEvent.builder()
                .withCode(code)
                .withParams(params)
                .withType(isRealType ? EventType.REALTIME : EventType.NORMAL)
                .build();
    }
}
