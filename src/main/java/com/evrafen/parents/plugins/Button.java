/*
 * Registers this plugin as the host activity's button and broadcasts an intent telling the
 * activity so. The action string depends on the host: BUTTON_RECEIVER for a NewsActivity,
 * BUTTON_MAIN_RECEIVER for a MainActivity. Any other host does nothing. The work is queued onto
 * the web view's UI thread.
 */
package com.evrafen.parents.plugins;

import android.content.Context;
import android.content.Intent;

import com.evrafen.parents.MainActivity;
import com.evrafen.parents.activity.NewsActivity;

public class Button extends ButtonBase{

    public void addMenu() {
        final Context context = this.getWebView().getContext();
        // Captures the plugin, because inside the Runnable `this` is the Runnable.
        final Button button = this;
        // Registration and broadcast run later on the web view's thread, not within this call.
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof NewsActivity) {
                    NewsActivity newsActivity = (NewsActivity)context;
                    newsActivity.setButton(button);
                    Intent intent = new Intent("BUTTON_RECEIVER");
                    newsActivity.sendBroadcast(intent);
                }
                if (context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity)context;
                    mainActivity.setButton(button);
                    Intent intent = new Intent("BUTTON_MAIN_RECEIVER");
                    mainActivity.sendBroadcast(intent);
                }
            }
        });
    }
}
