/*
 * Test helpers that act as the page and as the setup for the activity tests. plugin builds the
 * JSON a page posts to the "androidPlugins" bridge and idles the main looper; lastJs and answer
 * read what the activity sent back through loadUrl. idle, waitFor and joinThread are the three
 * ways the tests wait: run queued main-thread work, poll a condition, or join a background thread.
 * storeUser resets the app's static database helpers and the user store, and should be called
 * before any activity is built. newsIntent and openNews start a NewsActivity with the same Bundle
 * layout the app itself passes.
 */
package com.evrafen.parents;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.app.CfecApp;
import com.evrafen.parents.helper.RealmHelper;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.js.XcJavaScriptInterface;
import com.evrafen.parents.model.User;
import com.evrafen.parents.sqlite.DatabaseHelper;
import com.evrafen.parents.util.SqliteUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Test helper: calls a page's JS interfaces as the page would, and waits for the app's answers. */
public class PageCalls {

    /**
     * The four keys form the call: which plugin class, which method, its data string, and the task
     * id the answer must be fired back with.
     */
    public static void plugin(WebView webView, String className, String functionName, String data, int taskId) {
        JSONObject body = new JSONObject();
        body.put("className", className);
        body.put("functionName", functionName);
        body.put("data", data);
        body.put("taskId", taskId);
        ((XcJavaScriptInterface) shadowOf(webView).getJavascriptInterface("androidPlugins")).plugin(body.toJSONString());
        // Answers posted by the plugin to the main looper are run before the caller asserts.
        idle();
    }

    /**
     * Page loads and javascript: calls both go through loadUrl, so this returns whichever came
     * last.
     */
    public static String lastJs(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The JSON that the last fireTask for this task gave the page, read as the page's JS would. */
    public static JSONObject answer(WebView webView, int taskId) {
        // Example: "javascript:fireTask((4), '{\"a\":1}')" with taskId 4 gives the JSON {"a":1}.
        String js = lastJs(webView);
        String start = "javascript:fireTask((" + taskId + "), '";
        if (!js.startsWith(start) || !js.endsWith("')")) {
            throw new AssertionError("no answer for task " + taskId + ": " + js);
        }
        StringBuilder json = new StringBuilder();
        // Stops two characters before the end to drop the closing "')"; each backslash is dropped
        // and the character after it is kept as it is.
        for (int i = start.length(); i < js.length() - 2; i++) {
            char c = js.charAt(i);
            json.append(c == '\\' ? js.charAt(++i) : c);
        }
        return JSON.parseObject(json.toString());
    }

    public static void idle() {
        // Runs every task queued on the main looper, but not tasks that background threads post
        // later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads answer through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Thread.sleep gives background threads real time to run, and SystemClock.sleep moves
            // Robolectric's clock so delayed posts can come due.
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
    }

    /** Joins the first thread found running code of classes named prefix*, looking for up to 3 s. */
    public static void joinThread(String prefix) throws InterruptedException {
        // Scans every live thread's stack every 5 ms; if none matches within 3 s it returns
        // without joining anything.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (t != Thread.currentThread() && e.getClassName().startsWith(prefix)) {
                        // Joins with no timeout, so a matching thread that never ends hangs the
                        // test.
                        t.join();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Example: newsIntent(u, "flush", "job") gives extra "url" = Bundle {url: u, flush: true, job:
     * true}.
     */
    public static Intent newsIntent(String url, String... flags) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        for (String flag : flags) {
            bundle.putBoolean(flag, true);
        }
        return new Intent().putExtra("url", bundle);
    }

    public static NewsActivity openNews(String url, String... flags) {
        // setup() runs the activity through create, start and resume before the looper is idled.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, newsIntent(url, flags)).setup().get();
        idle();
        return activity;
    }

    public static WebView newsWebView(NewsActivity activity) {
        return (WebView) activity.findViewById(R.id.webview_news);
    }

    /**
     * Starts each test with an empty store, or with this user stored. The app's static helpers
     * hold the first test's application context: they are pointed at this test's one.
     */
    public static User storeUser(long id) {
        try {
            // A new DatabaseHelper on the current context replaces the one held from an earlier
            // test.
            Field helper = SqliteUtil.class.getDeclaredField("databaseHelper");
            helper.setAccessible(true);
            helper.set(null, new DatabaseHelper(CfecApp.getContext(), "cfec", null, 1));
            Field userHelper = UserHelper.class.getDeclaredField("databaseHelper");
            userHelper.setAccessible(true);
            // Set to null here; nothing in these tests puts a new helper back in its place.
            userHelper.set(null, null);
            Field realm = RealmHelper.class.getDeclaredField("instance");
            realm.setAccessible(true);
            realm.set(null, new RealmHelper());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The store is emptied on every call, so id 0 means "no user".
        SqliteUtil.deleteAll();
        if (id == 0) {
            return null;
        }
        User user = new User();
        user.setId(id);
        user.setTelNumber("13800000000");
        user.setAvatar("a.jpg");
        // Lang "2" is the value that shows up as lang=2 in the course tab URL.
        user.setLang("2");
        UserHelper.getInstance().setUser(user);
        return user;
    }
}
