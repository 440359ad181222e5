/*
 * Robolectric tests that open my.html in NewsActivity and drive the page's native plugins through
 * the PageCalls helpers. plugin() sends a service, an action, an argument string and a callback
 * id. The reply is read back raw through lastJs() or as parsed JSON through answer(). As the
 * assertions show, a success comes back as javascript:fireTask((id), '<json>') and a failure as
 * javascript:onError((id), '<message>'). Each call therefore takes its own id so that its reply
 * can be picked out.
 */
package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.answer;
import static com.evrafen.parents.PageCalls.lastJs;
import static com.evrafen.parents.PageCalls.newsWebView;
import static com.evrafen.parents.PageCalls.openNews;
import static com.evrafen.parents.PageCalls.plugin;
import static com.evrafen.parents.PageCalls.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.activity.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private NewsActivity activity;
    private WebView webView;

    @Before
    public void openPage() {
        // storeUser(0) runs before openNews, so the activity opens with that stored state already
        // in place.
        storeUser(0);
        activity = openNews("file:///android_asset/my.html");
        webView = newsWebView(activity);
    }

    @Test
    public void sqliteSetGetRemove() {
        // The Java literal yields it's \"quoted\" \\ here. It holds a single quote, escaped double
        // quotes and a double backslash, the characters that could break the single-quoted string
        // in the fireTask call, so the get must hand them back unchanged.
        String value = "it's \\\"quoted\\\" \\\\ here";
        plugin(webView, "SQLite", "set", new JSONObject().fluentPut("key", "note").fluentPut("value", value).toJSONString(), 1);
        assertEquals("javascript:fireTask((1), '{}')", lastJs(webView));

        plugin(webView, "SQLite", "get", "note", 2);
        // The stored string comes back as element 0 of the data array, not as the bare answer.
        assertEquals(value, answer(webView, 2).getJSONArray("data").getString(0));

        plugin(webView, "SQLite", "remove", "note", 3);
        plugin(webView, "SQLite", "get", "note", 4);
        // After remove, get answers the literal null rather than an empty data array.
        assertEquals("javascript:fireTask((4), 'null')", lastJs(webView));
    }

    @Test
    public void realmKeepsUserAcrossReopen() {
        String user = "{\"id\":7,\"telNumber\":\"13800000000\",\"avatar\":\"a.jpg\",\"lang\":\"1\"}";
        plugin(webView, "Realm", "set", new JSONObject().fluentPut("key", "user").fluentPut("value", user).toJSONString(), 1);
        // a value that does not fit model.User: onError, the stored user stays
        plugin(webView, "Realm", "set", new JSONObject().fluentPut("key", "user").fluentPut("value", "{\"id\":\"seven\"}").toJSONString(), 6);
        assertTrue(lastJs(webView).startsWith("javascript:onError((6), "));
        plugin(webView, "Realm", "get", "user", 2);
        assertEquals("13800000000", answer(webView, 2).getString("telNumber"));

        // A second storeUser(0) must not replace the user set through Realm: the get on callback 3
        // still answers id 7.
        storeUser(0);
        plugin(webView, "Realm", "get", "user", 3);
        assertEquals(7, answer(webView, 3).getIntValue("id"));

        plugin(webView, "Realm", "remove", "user", 4);
        plugin(webView, "Realm", "get", "user", 5);
        assertEquals("javascript:fireTask((5), 'null')", lastJs(webView));
    }

    @Test
    public void realmUnknownKeyReachesOnError() {
        plugin(webView, "Realm", "set", "{\"key\":\"nothing\",\"value\":\"{}\"}", 6);
        // Only the prefix is matched, so the text after the exception name is free to vary.
        assertTrue(lastJs(webView).startsWith("javascript:onError((6), 'java.lang.ClassNotFoundException: "));
    }

    @Test
    public void loginBroadcastsAndReturnsToMain() {
        storeUser(7);
        plugin(webView, "Login", "login", "", 1);
        // Index 0 is the first broadcast recorded by this test's application, so the login
        // broadcast must be the first one sent.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("LOGIN_RECEIVER", login.getAction());
        assertTrue(login.getBooleanExtra("login", false));
        // A successful login must both start MainActivity and finish NewsActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
