/*
 * Builds a VideoEnabledWebChromeClient wired to the activity's nonVideoLayout and videoLayout
 * views, and uses its fullscreen callback to switch the window in and out of a video fullscreen
 * mode. Entering fullscreen sets the fullscreen and keep-screen-on window flags, dims the system
 * bars, frees the orientation and slides the toolbar away. Leaving reverses each step and locks
 * portrait. The caller gets the built client from getWebChromeClient and installs it on the
 * WebView.
 */
package com.evrafen.parents.client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import com.evrafen.parents.R;
import com.evrafen.parents.webview.VideoEnabledWebChromeClient;
import com.evrafen.parents.webview.VideoEnabledWebView;

/**
 * 自定义WebChromeClient
 */

public class XcWebChromeClient
{
    /**
     * Stays null when the no-argument constructor is used, so getWebChromeClient then returns
     * null.
     */
    private VideoEnabledWebChromeClient webChromeClient = null;
    public XcWebChromeClient()
    {
        super();
    }
    public XcWebChromeClient(final Activity activity, VideoEnabledWebView webView, final ActionBar actionBar, final Toolbar toolbar)
    {
        final View nonVideoLayout = activity.findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.videoLayout);
        final View loadingView = null;
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {

            }

        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                    Window window = activity.getWindow();
                    if (fullscreen)
                    {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        // The flags are OR-ed into the current attributes, so other window flags
                        // that are already set are kept.
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        window.setAttributes(attrs);
                        // SYSTEM_UI_FLAG_LOW_PROFILE needs API 14, so older devices skip the
                        // status-bar dimming.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }

                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        // Translating by minus the toolbar's bottom edge moves it fully above the
                        // screen; a toolbar whose bottom is at 56 px moves up 56 px.
                        toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                        actionBar.hide();
                    }
                    else
                    {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        // AND-NOT clears only these two flags and leaves the rest as they were.
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        window.setAttributes(attrs);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }

                        // Leaving fullscreen locks portrait, so any rotation allowed during video
                        // ends here.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                        actionBar.show();
                    }

            }

        });
    }

    public VideoEnabledWebChromeClient getWebChromeClient()
    {
        return webChromeClient;
    }

}
