/*
 * Holds one eagerly created instance. Only init does any work, starting Beacon with the given
 * activity; the view and lifecycle methods return without doing anything.
 */
package com.tencent.codingpri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Starts the SDKs and receives AppActivity's game view and lifecycle calls. Beacon, the only SDK
 * started here, needs none of them.
 */
public class SDKWrapper {

    private static SDKWrapper sdkWrapperInstance = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return sdkWrapperInstance;
    }

    /**
     * The launch test expects exactly one Beacon start log line, so init should run once per
     * launch.
     */
    public void init(Activity activity) {
        BeaconUtils.getInstance().InitBeacon(activity);
    }

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
