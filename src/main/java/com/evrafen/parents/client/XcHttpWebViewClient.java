/*
 * Keeps every link a page follows inside the same WebView and stops the swipe-to-refresh spinner
 * once a page finishes loading. The activity and target class are stored but not used by the
 * methods here.
 */
package com.evrafen.parents.client;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebView 页面加载完成后的处理机制
 */

public class XcHttpWebViewClient extends WebViewClient
{
    private Activity activity;
    private Class<? extends Activity> newActivity;
    private SwipeRefreshLayout mSwipeLayout;

    public XcHttpWebViewClient(Activity activity,Class<? extends Activity> newActivity,SwipeRefreshLayout swipeRefreshLayout)
    {
        this.activity = activity;
        this.newActivity = newActivity;
        this.mSwipeLayout = swipeRefreshLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if(mSwipeLayout != null)
        {
            mSwipeLayout.setRefreshing(false);
        }
        super.onPageFinished(view, url);
    }
}
