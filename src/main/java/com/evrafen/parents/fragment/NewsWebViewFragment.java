package com.evrafen.parents.fragment;

/**
 * 新闻页面
 */

public class NewsWebViewFragment extends WebViewFragment
{
}
