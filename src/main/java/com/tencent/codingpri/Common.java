package com.tencent.codingpri;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the activity and the Beacon reports.
 */
public class Common {

    private static final String PREFS_NAME = "Common";
    private static final String KEY_LAST_OPEN_TIME = "lastOpenTime";

    private static SharedPreferences getPreferences() {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The time in ms of the previous open, 0 before the first.
     */
    public static long getLastOpenTime() {
        return getPreferences().getLong(KEY_LAST_OPEN_TIME, 0);
    }

    public static void saveLastOpenTime() {
        getPreferences().edit().putLong(KEY_LAST_OPEN_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * The fields every Beacon event carries.
     */
    public static Map<String, String> getBeaconCommonData() {
        Map<String, String> data = new HashMap<>();
        data.put("qimei", BeaconUtils.getQimei());
        return data;
    }

    /**
     * The file path behind a file URI, or behind a content URI through its _data column; null when
     * there is none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
