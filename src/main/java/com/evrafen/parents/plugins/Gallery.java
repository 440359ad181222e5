/*
 * Handles a page request to show images. When the page data is non-empty, it passes the data to
 * Global.getImageSource and then broadcasts IMAGE_GALLERY from the NewsActivity on the web view's
 * UI thread. With null or empty data nothing happens and no callback is sent.
 */
package com.evrafen.parents.plugins;

import android.content.Intent;

import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.util.Global;

public class Gallery extends Plugin {

    public void getGallery() {
        String data = getData();
        if (data != null && !data.isEmpty()) {
            // The return value is discarded. The call runs on the calling thread before the
            // broadcast is queued.
            Global.getImageSource(data);
            final NewsActivity newsActivity = (NewsActivity)this.getWebView().getContext();
            this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("IMAGE_GALLERY");
                    newsActivity.sendBroadcast(intent);
                }
            });
        }

    }
}
