package com.tencent.codingpri;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uploadserver.UploadServer;

/**
 * The README's start command (not part of the test run): starts the upload server, launches
 * AppActivity under Robolectric with the deep link -Dlink and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = UploadServer.start(8765);
        Uri link = Uri.parse(System.getProperty("link", "codingpri://xgame?from=readme"));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SchemeQuery in Cocos local storage: " + Cocos2dxLocalStorage.getItem("SchemeQuery"));
        controller.pause().stop().destroy();
        server.stop(0);
    }
}
