/*
 * Base class for objects the web page calls into. The data, task id and web view must be set
 * before any command runs. callback and errorCallback answer the page by running fireTask or
 * onError with the task id and a string literal. They queue that call onto the web view's UI
 * thread. refresh optionally reloads the page the same way.
 */
package com.evrafen.parents.plugins;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class Plugin {
    private String data;

    private int taskId;

    private WebView webView;

    public boolean callback(Map data) {
        // escape for the single-quoted JS string literal
        String jsonString = JSON.toJSONString(data).replace("\\", "\\\\").replace("'", "\\'");
        // E.g. taskId 7 and an empty map give fireTask((7), '{}').
        final String js = "fireTask((" +taskId + "), '" + jsonString + "')";
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + js);
            }
        });
        // Always returns true; the script runs later on the UI thread.
        return true;
    }

    public void errorCallback(String errMsg) {
        // escape for the single-quoted JS string literal
        String safeMsg = String.valueOf(errMsg).replace("\\", "\\\\").replace("'", "\\'");
        final String error = "onError((" +taskId + "), '" + safeMsg + "')";
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + error);
            }
        });
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void refresh(Boolean refresh) {
        // Null and false both leave the page as it is; only true queues a reload.
        if (refresh != null && refresh) {
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
