/*
 * Drives AppActivity under Robolectric and checks its effects through what it leaves behind.
 * Messages to Cocos are read back from the Cocos2dxJavascriptJavaBridge log tag, and Beacon
 * reports from the BeaconReport tag. The web view, orientation and key handling are checked
 * through the activity's views. The helpers launch the activity, send broadcasts and back presses,
 * then idle the main looper so that posted work has run before any assertion. Some tests launch
 * more than once and rely on state kept between launches: shared preferences, Cocos2dxLocalStorage
 * and CodingServer.uin.
 */
package com.tencent.codingpri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.codingpri.fragment.CodingWebViewFragment;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * A null link gives a plain MAIN launch; otherwise the activity starts from a VIEW intent that
     * carries the parsed deep link.
     */
    static ActivityController<AppActivity> launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // setup takes the activity through create, start and resume until it is visible, and
        // idling then runs anything the launch posted.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The JSON messages that reached the Cocos side, oldest first. */
    static List<String> cocos() {
        // Removes the call wrapper and keeps the JSONObject.quote output, which is a JSON string
        // literal; wrapping it in brackets lets JSONArray unquote it. For example
        // window.onJavaMessage("{\"type\":\"hideWeb\"}") yields {"type":"hideWeb"}.
        return logs("Cocos2dxJavascriptJavaBridge").stream().map(script -> {
            try {
                return new JSONArray("[" + script.substring("window.onJavaMessage(".length(), script.length() - 1) + "]").getString(0);
            } catch (JSONException e) {
                // Any line under this tag that does not have the wrapper's shape fails the test.
                throw new AssertionError(script, e);
            }
        }).collect(Collectors.toList());
    }

    static String lastCocos() {
        List<String> messages = cocos();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static List<String> beacon(String code) {
        // The space after the code keeps app_end from also matching a code such as app_end2.
        return logs("BeaconReport").stream().filter(msg -> msg.startsWith("report code=" + code + " ")).collect(Collectors.toList());
    }

    static void broadcast(String func, String url, String dir) {
        // Null url and dir extras are still put, so the receiver sees them as absent values.
        Intent intent = new Intent("android.intent.action.VIEW").putExtra("func", func).putExtra("url", url).putExtra("dir", dir);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CodingWebViewFragment webFragment(Activity activity) {
        // Returns null before the first openUrl only if the fragment is added lazily; the tests
        // look it up only after opening a URL.
        return (CodingWebViewFragment) activity.getFragmentManager().findFragmentById(R.id.coding_web_view_container);
    }

    static boolean back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of a back press are sent, and the result reflects whether the activity
        // handled the release.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void launchStartsBeaconReportsAppStartAndStoresUpdateTime() {
        launch(null);

        // Exactly one start line is expected per launch.
        assertEquals(List.of("start appKey=YOUR_BEACON_APP_KEY channel=10001"),
                logs("BeaconReport").stream().filter(msg -> msg.startsWith("start")).collect(Collectors.toList()));
        List<String> appStart = beacon("app_start");
        assertEquals(1, appStart.size());
        assertTrue(appStart.get(0).contains("type=REALTIME"));
        assertTrue(appStart.get(0).contains("additional_key=additional_value"));
        assertTrue(appStart.get(0).matches(".*qimei=[0-9a-f]{32}.*"));
        // No lastOpenTime is stored before this launch, so the report is expected to carry no
        // interval.
        assertFalse(appStart.get(0).contains("start_interval"));
        assertTrue(Long.parseLong(Cocos2dxLocalStorage.getItem("JavaLastUpdateTime")) >= 0);
        assertTrue(logs("TPush").get(0).contains("-1"));
    }

    @Test
    public void laterLaunchReportsWholeHoursSinceLastOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // This is 3 hours minus one minute, 10,740,000 ms ago, or 2.98 hours; the expected
        // start_interval of 2 shows that the interval is truncated to whole hours, not rounded.
        long lastOpen = System.currentTimeMillis() - 3 * 3600 * 1000 + 60 * 1000;
        context.getSharedPreferences("Common", Context.MODE_PRIVATE).edit().putLong("lastOpenTime", lastOpen).commit();

        // A full teardown makes the next launch a new activity. The first launch is expected to
        // have stored a fresh open time, so the second reports 0.
        launch(null).pause().stop().destroy();
        assertTrue(beacon("app_start").get(0).contains("start_interval=2"));

        launch(null);
        assertTrue(beacon("app_start").get(1).contains("start_interval=0"));
    }

    @Test
    public void firstLaunchDeepLinkStoresQueryForXgameOnly() {
        launch("codingpri://other?from=qq");
        // Only the xgame host stores its query.
        assertNull(Cocos2dxLocalStorage.getItem("SchemeQuery"));

        launch("codingpri://xgame?from=qq&hideWeb=1");
        assertEquals("from=qq&hideWeb=1", Cocos2dxLocalStorage.getItem("SchemeQuery"));
        // At launch the query is only stored; nothing about it is sent to Cocos.
        assertFalse(cocos().stream().anyMatch(msg -> msg.contains("schemeQuery") || msg.contains("hideWeb")));

        launch("codingpri://xgame");
        // A later xgame link without a query keeps the earlier stored query.
        assertEquals("from=qq&hideWeb=1", Cocos2dxLocalStorage.getItem("SchemeQuery"));
    }

    @Test
    public void deepLinkWhileRunningIsSentToCocos() {
        ActivityController<AppActivity> controller = launch(null);

        // While the activity is running, a deep link arrives through onNewIntent and its raw query
        // becomes the schemeQuery body.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("codingpri://xgame?room=7")));

        assertEquals("{\"type\":\"schemeQuery\",\"body\":\"room=7\"}", lastCocos());
    }

    @Test
    public void openUrlShowsWebViewOverHiddenGame() {
        AppActivity activity = launch(null).get();

        // The second openUrl reuses the same fragment and loads its URL there.
        broadcast("openUrl", "https://example.com/a", "portrait");
        broadcast("openUrl", "https://example.com/b", "portrait");

        CodingWebViewFragment fragment = webFragment(activity);
        assertTrue(fragment.isVisible());
        assertEquals("https://example.com/b", shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.INVISIBLE, glView(activity).getVisibility());
        // The content view holds two children, the game layout and the web container, and both
        // stay attached while the game is hidden.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    /** The game view, inside the first content child that Cocos2dxActivity sets. */
    static View glView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the game view being the first child of the first content child.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void hideCodingWebViewRestoresGame() {
        ActivityController<AppActivity> controller = launch(null);
        AppActivity activity = controller.get();
        broadcast("openUrl", "https://example.com/a", "portrait");
        CodingWebViewFragment fragment = webFragment(activity);

        broadcast("hideCodingWebView", null, null);

        assertFalse(fragment.isVisible());
        assertTrue(shadowOf((WebView) fragment.getView()).wasClearHistoryCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, glView(activity).getVisibility());
        // hideWeb is sent with a null body, so sendMessage leaves out the body key.
        assertEquals("{\"type\":\"hideWeb\"}", lastCocos());

        broadcast("openUrl", "https://example.com/a", "landscape");
        // A deep link carrying hideWeb=1 while the web view is showing must hide it and report
        // hideWeb before the schemeQuery message.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("codingpri://xgame?hideWeb=1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isVisible());
        List<String> messages = cocos();
        assertTrue(messages.get(messages.size() - 2).contains("hideWeb"));
        assertTrue(lastCocos().contains("schemeQuery"));
    }

    @Test
    public void setOrientationFollowsDir() {
        AppActivity activity = launch(null).get();

        broadcast("setOrientation", null, "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        broadcast("setOrientation", null, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        broadcast("setOrientation", null, "auto");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void backGoesThroughWebHistoryThenHidesThenAsksCocos() {
        AppActivity activity = launch(null).get();
        broadcast("openUrl", "https://example.com/a", "portrait");
        CodingWebViewFragment fragment = webFragment(activity);
        WebView webView = (WebView) fragment.getView();
        // The host's web engine records each page it loads.
        shadowOf(webView).pushEntryToHistory("https://example.com/a");
        broadcast("openUrl", "https://example.com/b", "portrait");
        shadowOf(webView).pushEntryToHistory("https://example.com/b");

        // The first back press steps back through the web history from b to a and keeps the web
        // view showing.
        assertTrue(back(activity));
        assertEquals("https://example.com/a", webView.getUrl());
        assertTrue(fragment.isVisible());

        // With nothing left to go back to, the fragment is hidden and Cocos is told.
        assertTrue(back(activity));
        assertFalse(fragment.isVisible());
        assertTrue(lastCocos().contains("hideWeb"));

        // With the web view hidden, back only asks Cocos to show its dialog and does not finish
        // the activity.
        assertTrue(back(activity));
        assertEquals("{\"type\":\"openBackDialog\"}", lastCocos());
        assertFalse(activity.isFinishing());

        // Only this broadcast from the Cocos side really finishes the activity.
        broadcast("handleActualBackPressed", null, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkTypeIsSentAtLaunchAndOnChange() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what getCurrentNetType reports as none.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        launch(null);
        assertTrue(cocos().contains("{\"type\":\"netType\",\"body\":\"none\"}"));

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each connectivity broadcast triggers a fresh message that reflects the shadowed active
        // network.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"type\":\"netType\",\"body\":\"wifi\"}", lastCocos());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"type\":\"netType\",\"body\":\"mobile\"}", lastCocos());
    }

    @Test
    public void qqLoginResultReachesCocosAndKeepsUserId() {
        ActivityController<AppActivity> controller = launch(null);
        AppActivity activity = controller.get();

        // Request code 11101 with a JSON response extra is expected to reach loginListener, which
        // stores the openid and forwards the parsed object as the body.
        activity.onActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"u42\"}"));
        assertEquals("u42", CodingServer.uin);
        assertEquals("{\"type\":\"keyLoginQQ\",\"body\":{\"openid\":\"u42\"}}", lastCocos());

        // A cancelled result with no data, under request code 10102, is expected to produce the
        // plain cancel body.
        activity.onActivityResult(10102, Activity.RESULT_CANCELED, null);
        assertEquals("{\"type\":\"keyLoginQQ\",\"body\":\"cancel\"}", lastCocos());
    }

    @Test
    public void everyStopReportsStayTimeAndUserId() {
        ActivityController<AppActivity> controller = launch(null);
        // uin is set after launch, so the user_id in the report shows that it is read when the
        // activity stops.
        CodingServer.uin = "u7";

        controller.pause().stop().restart().start().resume().pause().stop();

        List<String> appEnd = beacon("app_end");
        // Each stop reports once: one in the middle, one at the end.
        assertEquals(2, appEnd.size());
        // The regex requires the value to end right after the 0, so a longer value beginning with
        // 0 does not pass.
        assertTrue(appEnd.get(1).matches(".*stay_time=0[,}].*") && appEnd.get(1).contains("user_id=u7"));
    }

    @Test
    public void cocosEventsAreReportedWithCommonDataAndMalformedOnesAreNot() {
        launch(null);

        // realType false maps to type=NORMAL, and params supplies its own qimei beside n.
        CodingInterface.reportEvent("{\"code\":\"lesson_done\",\"realType\":false,\"params\":{\"n\":3,\"qimei\":\"mine\"}}");
        CodingInterface.reportEvent("{\"code\":\"no_params\",\"realType\":true}");

        List<String> reported = beacon("lesson_done");
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).contains("type=NORMAL") && reported.get(0).contains("n=3"));
        // The report still carries a 32-hex-digit qimei from the common data even though params
        // supplied its own.
        assertTrue(reported.get(0).matches(".*qimei=[0-9a-f]{32}.*"));
        assertTrue(beacon("no_params").isEmpty());
        // An event without params makes event building throw JSONException, which reportEvent logs
        // together with the event text.
        assertTrue(logs("CodingInterface").stream().anyMatch(msg -> msg.contains("no_params")));
    }
}
