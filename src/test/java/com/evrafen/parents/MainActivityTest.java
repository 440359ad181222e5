/*
 * Robolectric tests for MainActivity, the drawer activity that holds one web-view tab per menu
 * item. Each test stores a user (or none) with PageCalls.storeUser before the activity is built,
 * because the activity reads the store while it starts. Drawer choices go straight to
 * onNavigationItemSelected, and the main looper is idled after each one. The tests then check
 * which page each tab's WebView loaded, which tab is visible, and what activity was started. Login
 * state reaches a running activity through the "LOGIN_RECEIVER" broadcast.
 */
package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.idle;
import static com.evrafen.parents.PageCalls.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stores the user first so the activity sees it during setup, then idles so work the activity
     * posted at start has run before any assertion.
     */
    private MainActivity start(long userId) {
        storeUser(userId);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /**
     * Every tab layout holds its own view with id web_view, so the lookup has to go through the
     * tab's layout id to get the right WebView.
     */
    private static WebView tab(MainActivity activity, int layoutId) {
        return (WebView) activity.findViewById(layoutId).findViewById(R.id.web_view);
    }

    private static Menu drawerMenu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Calls the selection handler directly with the menu item instead of clicking the drawer, then
     * idles so the tab switch and its page load finish.
     */
    private static void choose(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void startsWithDrawerAndIndexPage() {
        // Id 0 leaves the store empty, so the logout item must start hidden.
        MainActivity activity = start(0);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals("file:///android_asset/index.html", shadowOf(tab(activity, R.id.index_fragment)).getLastLoadedUrl());
        assertFalse(drawerMenu(activity).findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void myTabWithoutUserOpensLogin() {
        // With no stored user the "my" tab is not shown; a NewsActivity is started with the login
        // page instead.
        MainActivity activity = start(0);
        choose(activity, R.id.nav_my);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // The started activity carries a Bundle under extra "url" whose "url" string is the page,
        // the same layout PageCalls.newsIntent builds.
        assertEquals("file:///android_asset/login.html", next.getBundleExtra("url").getString("url"));
    }

    @Test
    public void tabsShowTheirPagesWithTheUsersLang() {
        // storeUser sets lang "2" on the user, which is why the course URL below ends with lang=2.
        MainActivity activity = start(5);
        choose(activity, R.id.nav_my);
        assertEquals("file:///android_asset/my.html", shadowOf(tab(activity, R.id.my_fragment)).getLastLoadedUrl());
        choose(activity, R.id.nav_course);
        assertEquals("file:///android_asset/articleList.html?module=course&key=course&lang=2&type=show",
                shadowOf(tab(activity, R.id.course_fragment)).getLastLoadedUrl());
        // Switching tabs shows the chosen tab and makes the previous one INVISIBLE, not GONE.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.course_fragment).getVisibility());
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.my_fragment).getVisibility());
    }

    @Test
    public void recreatedActivityTakesBackItsTabs() {
        storeUser(5);
        // A controller is used instead of setupActivity because the test has to recreate the same
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        choose(controller.get(), R.id.nav_course);
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        choose(activity, R.id.nav_course);
        // Two fragments after choosing the course tab again means the restored course fragment was
        // taken back; a second course fragment would make the count three.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void logoutBroadcastHidesLogoutItemAndShowsIndex() {
        MainActivity activity = start(5);
        assertTrue(drawerMenu(activity).findItem(R.id.nav_logout).isVisible());
        choose(activity, R.id.nav_news);
        // The store is emptied before the broadcast, so the activity finds no user when it handles
        // the logout.
        storeUser(0);
        activity.sendBroadcast(new Intent("LOGIN_RECEIVER").putExtra("login", false));
        idle();
        assertFalse(drawerMenu(activity).findItem(R.id.nav_logout).isVisible());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.index_fragment).getVisibility());
        // Exactly one reload means the index tab was refreshed once on logout.
        assertEquals(1, shadowOf(tab(activity, R.id.index_fragment)).getReloadInvocations());
    }

    @Test
    public void settingsItemOpensTestActivity() {
        MainActivity activity = start(0);
        // action_settings is an options-menu item, so it is clicked through the shadow activity
        // and not through the drawer.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonPluginPutsButtonIntoToolbar() {
        MainActivity activity = start(0);
        WebView index = tab(activity, R.id.index_fragment);
        // Sends the page's "Button"/"addMenu" call with task id 4, the same JSON a page posts to
        // androidPlugins.
        PageCalls.plugin(index, "Button", "addMenu", "编辑", 4);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("编辑", toolbar.getMenu().findItem(R.id.button).getTitle());
        toolbar.getMenu().performIdentifierAction(R.id.button, 0);
        idle();
        // Only the prefix is checked: task 4 is echoed back in fireTask, and the payload after it
        // is not fixed here.
        assertTrue(PageCalls.lastJs(index).startsWith("javascript:fireTask((4), "));
    }

    @Test
    public void pullToRefreshReloadsCurrentTab() {
        MainActivity activity = start(0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.index_fragment).findViewById(R.id.swipe_layout);
        // onRefresh is called directly; it has to reload only the visible tab and turn the spinner
        // off.
        activity.onRefresh();
        assertEquals(1, shadowOf(tab(activity, R.id.index_fragment)).getReloadInvocations());
        assertFalse(swipe.isRefreshing());

        choose(activity, R.id.nav_course);
        choose(activity, R.id.nav_index);
        activity.onRefresh();
        // After leaving the index tab and coming back, the second refresh still goes to index
        // (count 2) and the course tab is never reloaded.
        assertEquals(2, shadowOf(tab(activity, R.id.index_fragment)).getReloadInvocations());
        assertEquals(0, shadowOf(tab(activity, R.id.course_fragment)).getReloadInvocations());
    }

    @Test
    public void backflushResultWithoutDataIsTaken() {
        MainActivity activity = start(5);
        WebView index = tab(activity, R.id.index_fragment);
        // A link carrying "backflush" is opened for a result, so the result can be returned to the
        // activity afterwards.
        shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, "file:///android_asset/my.html?backflush");
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Result code 1 with null data: the activity must handle a missing data Intent and keep
        // the index tab visible.
        shadowOf(activity).receiveResult(opened, 1, null);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.index_fragment).getVisibility());
    }
}
