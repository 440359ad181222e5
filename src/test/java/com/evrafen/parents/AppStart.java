package com.evrafen.parents;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import com.evrafen.parents.helper.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric plays the Android host, launches MainActivity and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("toolbar title: " + toolbar.getTitle());
        System.out.println("drawer: " + (activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout));
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawerMenu.size(); i++) {
            System.out.println("drawer item: " + drawerMenu.getItem(i).getTitle() + (drawerMenu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        System.out.println("user logged in: " + (UserHelper.getInstance().getUser() != null));
        WebView index = (WebView) activity.findViewById(R.id.index_fragment).findViewById(R.id.web_view);
        System.out.println("index tab page: " + shadowOf(index).getLastLoadedUrl());
    }
}
