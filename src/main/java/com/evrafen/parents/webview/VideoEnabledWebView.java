package com.evrafen.parents.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支持全屏视频的WebView
 */
public class VideoEnabledWebView extends WebView
{
    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
