/*
 * Keeps one image set in static fields shared by the whole process. getImageSource parses the JSON
 * into an ImageSource and stores its original list, thumbnail list and start index, which the
 * other methods then read and edit. getImageSource must succeed before any list method is called,
 * because both lists start as null.
 */
package com.evrafen.parents.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.vo.ImageSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 共享IO
 */
public class Global {
    private static Integer position = 0;
    private static List<JSONObject> originals,thumbs;

    public static ImageSource getImageSource(String jsonData) {
        ImageSource imageSource = null;
        try {
            imageSource = JSON.parseObject(jsonData, ImageSource.class);
            originals = imageSource.getOriginal();
            thumbs = imageSource.getThumb();
            position = imageSource.getIndex();
        } catch (Exception e) {
            // On a parse error the method returns null, and fields assigned before the failure
            // keep their new values.
            Log.e("Global", "格式化JSON出错", e);
            imageSource = null;
        }
        return imageSource;
    }
    public static JSONObject getOriginalImage(int index) {
        // Out-of-range indices return null instead of throwing; for example, index 3 on a
        // three-item list gives null.
        return index >= 0 && index < originals.size() ? originals.get(index) : null;
    }
    public static void removeOriginalImage(int index) {
        if ( index >= 0 && index < originals.size() ) {
            // Later images shift down by one, and thumbs is left unchanged, so removeThumbImage
            // must be called separately to keep the two lists aligned by index.
            originals.remove(index);
        }
    }
    public static void removeThumbImage(int index) {
        if ( index >= 0 && index < thumbs.size() ) {
            thumbs.remove(index);
        }
    }
    public static JSONObject getThumbImage(int index) {
        return index >= 0 && index < thumbs.size() ? thumbs.get(index) : null;
    }

    public static int getPosition() {
        return position;
    }

    public static int getImagesCount() {
        return originals.size();
    }

    /**
     * 获取ImageLoader
     */
    public static ImageLoader getImageLoader(Context context) {
        // The loader is a process-wide singleton, initialised with default settings on first use
        // only.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if ( ! imageLoader.isInited() ) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
            imageLoader.init(config);
        }
        return imageLoader;
    }
}
