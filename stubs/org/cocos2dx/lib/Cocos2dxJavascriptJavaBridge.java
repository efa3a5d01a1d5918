// Stand-in for the Cocos2d-x JavaScript bridge: the game's JavaScript side is not in this
// repository, so the script that would run there is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
