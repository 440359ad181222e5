package com.evrafen.parents.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrafen.parents.R;
import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.client.XcWebViewClient;
import com.evrafen.parents.js.XcJavaScriptInterface;

/**
 * 本地页面
 */
public class WebViewFragment extends Fragment
{
    private static final String ARG_PAGE = "page";

    private WebView webView;

    public static WebViewFragment newInstance(String page)
    {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());

        webView = (WebView) view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new XcJavaScriptInterface(getActivity(), webView), "androidPlugins");
        webView.setWebViewClient(new XcWebViewClient(getActivity(), NewsActivity.class, swipeLayout));
        webView.loadUrl("file:///android_asset/" + getArguments().getString(ARG_PAGE));
        return view;
    }

    public void refreshWebView()
    {
        webView.reload();
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
