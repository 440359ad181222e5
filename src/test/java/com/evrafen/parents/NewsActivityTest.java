/*
 * Robolectric tests for NewsActivity, the single-page screen that loads the URL passed in its
 * Intent bundle and, for local asset pages, adds the JavaScript bridges. The tests play the page's
 * side through PageCalls: they post plugin calls to "androidPlugins", route links through the
 * WebViewClient, and read the last loadUrl to see what the activity sent back. Flags in the Intent
 * bundle (flush, job, backflush) change how refresh and back behave. Every test begins with an
 * empty user store, so link routing takes the logged-out path.
 */
package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.idle;
import static com.evrafen.parents.PageCalls.lastJs;
import static com.evrafen.parents.PageCalls.newsWebView;
import static com.evrafen.parents.PageCalls.openNews;
import static com.evrafen.parents.PageCalls.plugin;
import static com.evrafen.parents.PageCalls.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.js.XcJavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * Runs before every test so none of them sees a user left in the store by an earlier test.
     */
    @Before
    public void noUser() {
        storeUser(0);
    }

    @Test
    public void localPageGetsBridgeAndTitle() throws Exception {
        final NewsActivity activity = openNews("file:///android_asset/index.html");
        WebView webView = newsWebView(activity);
        // For a local page the last loaded URL is the page itself; no JavaScript has been sent
        // yet.
        assertEquals("file:///android_asset/index.html", lastJs(webView));
        ((XcJavaScriptInterface) shadowOf(webView).getJavascriptInterface("androidPageReady")).setTitle("首页");
        // The title reaches the toolbar through the main looper, so the test polls until it shows
        // instead of checking once.
        PageCalls.waitFor(() -> "首页".equals(activity.getToolbar().getTitle()));
    }

    @Test
    public void httpPageIsPlain() {
        // Pages served over http are loaded as they are.
        WebView webView = newsWebView(openNews("http://www.update-server.example/page"));
        assertEquals("http://www.update-server.example/page", lastJs(webView));
        // No plugin bridge is added to a non-local page.
        assertNull(shadowOf(webView).getJavascriptInterface("androidPlugins"));
    }

    @Test
    public void imageButtonPluginSetsIconAndCallsBack() {
        NewsActivity activity = openNews("file:///android_asset/my.html");
        WebView webView = newsWebView(activity);
        // The "ImageButton" call takes a drawable name as its data; "collect" has to resolve to
        // R.drawable.collect.
        plugin(webView, "ImageButton", "addMenu", "collect", 9);
        MenuItem item = activity.getMenu().findItem(R.id.button);
        assertEquals(R.drawable.collect, shadowOf(item.getIcon()).getCreatedFromResId());
        activity.getMenu().performIdentifierAction(R.id.button, 0);
        idle();
        // A menu item without data answers its task with an empty JSON object '{}'.
        assertEquals("javascript:fireTask((9), '{}')", lastJs(webView));

        // A later "Button" call reuses the same item id and puts a title on it in place of the
        // icon.
        plugin(webView, "Button", "addMenu", "保存", 10);
        assertEquals("保存", activity.getMenu().findItem(R.id.button).getTitle());
    }

    @Test
    public void linkRouting() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        WebView webView = newsWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // A tel: link is handed to the system as ACTION_VIEW with the same URI.
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        client.shouldOverrideUrlLoading(webView, "file:///android_asset/articleList.html?open=_this");
        // open=_this keeps the link in this WebView: it is loaded here, and no activity is
        // started.
        assertEquals("file:///android_asset/articleList.html?open=_this", lastJs(webView));
        assertNull(shadow.getNextStartedActivity());

        client.shouldOverrideUrlLoading(webView, "file:///android_asset/job.html?needflush=1&backflush=1");
        // This link opens a new NewsActivity for a result, and its bundle must carry flush, job
        // and backflush, all set from this URL.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(NewsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBundleExtra("url").getBoolean("flush"));
        assertTrue(next.intent.getBundleExtra("url").getBoolean("job"));
        assertTrue(next.intent.getBundleExtra("url").getBoolean("backflush"));

        client.shouldOverrideUrlLoading(webView, "http://www.update-server.example/a");
        // An http link opens a plain NewsActivity with the URL in its bundle.
        assertEquals("http://www.update-server.example/a", shadow.getNextStartedActivity().getBundleExtra("url").getString("url"));
    }

    @Test
    public void withoutUserSecondArticleAndLoginLinksOpenLogin() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        WebView webView = newsWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        client.shouldOverrideUrlLoading(webView, "file:///android_asset/articleDetails.html?id=1");
        // The first article opens normally, for a result, even without a user.
        assertEquals("file:///android_asset/articleDetails.html?id=1",
                shadow.getNextStartedActivityForResult().intent.getBundleExtra("url").getString("url"));
        client.shouldOverrideUrlLoading(webView, "file:///android_asset/articleDetails.html?id=2");
        // A second article without a user goes to the login page.
        assertEquals("file:///android_asset/login.html", shadow.getNextStartedActivity().getBundleExtra("url").getString("url"));

        storeUser(0);
        // A login link that has a query string still opens the bare login page.
        client.shouldOverrideUrlLoading(webView, "file:///android_asset/login.html?from=a");
        assertEquals("file:///android_asset/login.html", shadow.getNextStartedActivity().getBundleExtra("url").getString("url"));
    }

    @Test
    public void unknownPluginClassOrMethodIsOnlyLogged() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        WebView webView = newsWebView(activity);
        // An unknown class name and an unknown method name must only be logged.
        plugin(webView, "NoSuchPlugin", "get", "", 1);
        plugin(webView, "SQLite", "noSuchMethod", "", 2);
        assertFalse(activity.isFinishing());
        // The last loaded URL is still the page itself, so no fireTask answer was sent for either
        // task.
        assertEquals("file:///android_asset/index.html", lastJs(webView));
    }

    @Test
    public void controllerBackAndFlashFinishesWithResultOne() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        plugin(newsWebView(activity), "Controller", "backAndFlash", "", 3);
        assertTrue(activity.isFinishing());
        // Result code 1 is the value MainActivityTest hands back to show the "refresh after
        // return" result.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void controllerBackToRootOpensMainActivity() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        plugin(newsWebView(activity), "Controller", "backToRoot", "", 3);
        assertTrue(activity.isFinishing());
        Intent root = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), root.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that bit, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void backWithBackflushFinishesWithResultOne() {
        // The "backflush" flag turns a back press into finishing with result 1.
        NewsActivity activity = openNews("file:///android_asset/index.html", "backflush");
        Toolbar toolbar = activity.getToolbar();
        // The toolbar's up button is an ImageButton child, so clicking every ImageButton child
        // presses back without needing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void pullToRefreshReloadsFlushPagesAndCallsJob() {
        NewsActivity flush = openNews("file:///android_asset/index.html", "flush");
        flush.onRefresh();
        // With "flush" set, a pull-to-refresh reloads the WebView.
        assertEquals(1, shadowOf(newsWebView(flush)).getReloadInvocations());

        NewsActivity job = openNews("file:///android_asset/index.html", "job");
        job.onRefresh();
        idle();
        assertEquals("javascript:callJob()", lastJs(newsWebView(job)));
        // With "job" set, refresh calls the page's callJob() and does not reload; idle is needed
        // because the JavaScript call is posted to the looper.
        assertEquals(0, shadowOf(newsWebView(job)).getReloadInvocations());
    }

    @Test
    public void keyboardOpeningCallsKeyboardShow() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        View root = activity.findViewById(R.id.news_content);
        // Lays out the content 300 pixels shorter than the window, the way an open soft keyboard
        // shrinks it, before the global-layout callback is fired by hand.
        root.layout(0, 0, root.getRootView().getWidth(), root.getRootView().getHeight() - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals("javascript:keyboardShow()", lastJs(newsWebView(activity)));
    }

    @Test
    public void fullScreenVideoShowsCustomViewOverThePage() {
        NewsActivity activity = openNews("file:///android_asset/index.html");
        WebChromeClient chrome = shadowOf(newsWebView(activity)).getWebChromeClient();
        ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.videoLayout);
        View page = activity.findViewById(R.id.nonVideoLayout);
        View video = new View(activity);
        // A one-element array lets the lambda below record that the custom-view callback ran.
        final boolean[] hidden = {false};

        // Showing a custom view puts the video as the first child of videoLayout, hides the page
        // (INVISIBLE) and the action bar.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Hiding it must remove the video, bring the page and action bar back, and call the
        // callback that was passed in.
        chrome.onHideCustomView();
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(hidden[0]);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
