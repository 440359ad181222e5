package com.evrafen.parents.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.evrafen.parents.R;
import com.evrafen.parents.app.CfecApp;

import java.io.ByteArrayOutputStream;

/**
 * 工具方法
 */
public class XcUtil {
    private static final int MAX_IMAGE_HEIGHT = 1280;

    public static String getRemoteUrl(String path) {
        return getRemoteUrl(CfecApp.getContext()) + path;
    }

    public static String getRemoteUrl(Context context, int stringId) {
        return getRemoteUrl(context) + context.getString(stringId);
    }

    private static String getRemoteUrl(Context context) {
        return context.getString(R.string.remote_url);
    }

    public static void runJSBridge(final WebView webView, final String js) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * 按高度压缩图片
     */
    public static Bitmap compressImageByHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outHeight / (sampleSize * 2) >= MAX_IMAGE_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
