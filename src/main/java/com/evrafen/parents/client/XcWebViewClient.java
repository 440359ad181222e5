/*
 * Routes links clicked inside a WebView. Web links, and most other links, open in a new activity
 * that gets the URL in a Bundle under the extra "url". tel: links go to the system as a view
 * intent, and "open=_this" links load in place. When no user is stored, article links are counted
 * through a stored readCount value, and both article and login links can be redirected to a local
 * login page. When a page finishes, the swipe spinner stops and an optional progress dialog is
 * dismissed.
 */
package com.evrafen.parents.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.util.SqliteUtil;

import java.util.List;

/**
 * WebView 页面加载完成后的处理机制
 */

public class XcWebViewClient extends WebViewClient
{
    private Activity activity;
    private Class<? extends Activity> newActivity;
    private SwipeRefreshLayout mSwipeLayout;
    private SweetAlertDialog pDialog;
    public XcWebViewClient()
    {

    }
    public XcWebViewClient(Activity activity,Class<? extends Activity> newActivity,SwipeRefreshLayout swipeRefreshLayout)
    {
        this(activity, newActivity, swipeRefreshLayout, null);
    }
    public XcWebViewClient(Activity activity,Class<? extends Activity> newActivity,SwipeRefreshLayout swipeRefreshLayout,SweetAlertDialog pDialog)
    {
        this.activity = activity;
        this.newActivity = newActivity;
        this.mSwipeLayout = swipeRefreshLayout;
        this.pDialog = pDialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Any URL beginning with "http", including https, opens in newActivity before the login
        // checks run, so those checks only see other schemes.
        if(url.startsWith("http"))
        {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity , newActivity);
            bundle.putString("url", url);
            intent.putExtra("url" , bundle);
            activity.startActivity(intent);
            return true;
        }
        else if(UserHelper.getInstance().getUser() == null)
        {
            if(url.contains("articleDetails"))
            {
                // The first article opened without a user stores readCount "1"; once that value is
                // stored, the next article link sends the user to login instead.
                List<Object> list = SqliteUtil.getData("readCount");
                if(list != null && list.size() > 0)
                {
                    Integer readCount = Integer.valueOf(String.valueOf(list.get(0)));
                    if(readCount == 1)
                    {
                        login();
                        return true;
                    }
                }
                else
                {
                    SqliteUtil.replace("readCount" , "1");
                }
            }
            if(url.contains("login"))
            {
                login();
                return true;
            }
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity , newActivity);

        bundle.putString("url", url);
        intent.putExtra("url" , bundle);
        if(url.startsWith("tel:"))
        {
            // The Bundle built above is dropped here; the tel: URI is handed to the system as a
            // view intent.
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
            activity.startActivity(intent);
        }
        else if(url.contains("open=_this"))
        {
            view.loadUrl(url);
        }
        else
        {
            // Each marker found in the URL adds a boolean flag to the Bundle, and several can be
            // set at once; "job" matches anywhere in the URL.
            if(url.contains("needflush=1"))
            {
                bundle.putBoolean("flush" , true);
            }
            if(url.contains("job"))
            {
                bundle.putBoolean("job" , true);
            }
            if(url.contains("backflush"))
            {
                bundle.putBoolean("backflush" , true);
            }
            // Started for result with request code 0, so the calling activity can react when that
            // page closes.
            activity.startActivityForResult(intent , 0);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        Log.i("client", "start");
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if(mSwipeLayout != null)
        {
            mSwipeLayout.setRefreshing(false);
        }
        if(pDialog != null)
        {
            pDialog.dismissWithAnimation();
        }
        super.onPageFinished(view, url);
    }

    private void login()
    {
        Intent intent = new Intent(activity, NewsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/login.html");
        intent.putExtra("url", bundle);
        activity.startActivity(intent);
    }

}
