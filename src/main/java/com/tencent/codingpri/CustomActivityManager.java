package com.tencent.codingpri;

/**
 * Tracks whether the app is in the foreground, between AppActivity's onStart and onStop.
 */
public class CustomActivityManager {

    private static CustomActivityManager customActivityManagerInstance = new CustomActivityManager();

    private boolean mAppRunning = false;

    public static CustomActivityManager getInstance() {
        return customActivityManagerInstance;
    }

    public void setAppRunning(boolean appRunning) {
        mAppRunning = appRunning;
    }
}
