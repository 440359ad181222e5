/*
 * Registers this plugin as the NewsActivity's button and broadcasts BUTTON_RECEIVER on the web
 * view's UI thread. Unlike Button, it assumes a NewsActivity host: any other context throws
 * ClassCastException in the cast.
 */
package com.evrafen.parents.plugins;

import android.content.Intent;

import com.evrafen.parents.activity.NewsActivity;

public class ImageButton  extends ButtonBase {

    public void addMenu() {
        final NewsActivity newsActivity = (NewsActivity) this.getWebView().getContext();
        final ImageButton button = this;
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                newsActivity.setButton(button);
                Intent intent = new Intent("BUTTON_RECEIVER");
                newsActivity.sendBroadcast(intent);
            }
        });
    }
}
