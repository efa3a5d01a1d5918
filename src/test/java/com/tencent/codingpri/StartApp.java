package com.tencent.codingpri;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        ActivityController<AppActivity> controller = AppActivityTest.launch(System.getProperty("link", "codingpri://xgame?from=readme"));
        System.out.println("SchemeQuery in Cocos local storage: " + Cocos2dxLocalStorage.getItem("SchemeQuery"));
        controller.pause().stop().destroy();
        server.stop(0);
    }
}
