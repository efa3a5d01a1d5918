// Stand-in for the push SDK (not rebuilt): there is no push service here, so registration fails.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, -1, "no push service");
    }
}
