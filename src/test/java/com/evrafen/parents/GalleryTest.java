package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.newsWebView;
import static com.evrafen.parents.PageCalls.openNews;
import static com.evrafen.parents.PageCalls.plugin;
import static com.evrafen.parents.PageCalls.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.activity.PagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryOpensPagerOnChosenImage() {
        storeUser(0);
        NewsActivity activity = openNews("file:///android_asset/my.html");
        String images = "[{\"url\":\"http://img.example/1.jpg\"},{\"url\":\"http://img.example/2.jpg\"},{\"url\":\"http://img.example/3.jpg\"}]";
        plugin(newsWebView(activity), "Gallery", "getGallery", "{\"original\":" + images + ",\"thumb\":" + images + ",\"index\":1}", 1);

        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        ViewPager view = (ViewPager) Robolectric.buildActivity(PagerActivity.class, pager).setup().get().findViewById(R.id.pager);
        assertEquals(3, view.getAdapter().getCount());
        assertEquals(1, view.getCurrentItem());
    }

    @Test
    public void emptyGalleryDataOpensNothing() {
        storeUser(0);
        NewsActivity activity = openNews("file:///android_asset/my.html");
        plugin(newsWebView(activity), "Gallery", "getGallery", "", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
