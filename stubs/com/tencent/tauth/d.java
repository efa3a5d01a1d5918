// Stand-in for the QQ sign-in SDK's activity-result handler (sign-in is not rebuilt): RESULT_OK
// with a JSON response in the data's "response" extra completes, anything else cancels.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class d {

    public static boolean a(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("response") != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onCancel();
        return true;
    }
}
