package com.tencent.codingpri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the Java side and the Cocos side: messages go to Cocos as JSON, and the
 * Cocos side calls the static methods here.
 */
public class CodingInterface {

    private static final String TAG = "CodingInterface";
    private static CodingInterface codingInterfaceInstance = new CodingInterface();

    private Context mContext = null;
    private Activity mMainActivity = null;

    /**
     * Sends the QQ login result to Cocos and keeps the user's openid in CodingServer.uin.
     */
    public IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject result = (JSONObject) response;
            CodingServer.uin = result.optString("openid");
            sendMessage(CodingConstants.Msg_LoginQQ, result);
        }

        @Override
        public void onCancel() {
            sendMessage(CodingConstants.Msg_LoginQQ, "cancel");
        }
    };

    public static CodingInterface getInstance() {
        return codingInterfaceInstance;
    }

    public void Init(Context context) {
        mContext = context;
    }

    public void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }

    /**
     * Hands the JSON to the Cocos side on the GL thread.
     */
    public void SendToCocos(String json) {
        Log.d(TAG, "SendToCocos: " + json);
        final String script = "window.onJavaMessage(" + JSONObject.quote(json) + ")";
        ((Cocos2dxActivity) mMainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Sends {"type":type} to Cocos, with "body" when body is not null.
     */
    public void sendMessage(String type, Object body) {
        try {
            JSONObject pMessage = new JSONObject();
            pMessage.put("type", type);
            pMessage.putOpt("body", body);
            SendToCocos(pMessage.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void updateAvatar(JSONObject message) {
        sendMessage("updateAvatar", message);
    }

    public void openBackDialog() {
        sendMessage("openBackDialog", null);
    }

    public static void doOpenAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        getInstance().mMainActivity.startActivityForResult(intent, 100000);
    }

    /**
     * Called by the Cocos side with {"code":...,"realType":bool,"params":{...}}; a malformed event
     * is logged and not reported.
     */
    public static void reportEvent(String eventJson) {
        try {
            BeaconUtils.getInstance().Report(BeaconEventBuilder.CreateEvent(eventJson));
        } catch (JSONException ex) {
            Log.e(TAG, "reportEvent bad event: " + eventJson, ex);
        }
    }
}
