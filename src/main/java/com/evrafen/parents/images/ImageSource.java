/*
 * Describes an image that can give a URL and a pixel size for a requested width and height.
 */
package com.evrafen.parents.images;

import android.graphics.Point;

import java.io.Serializable;

/**
 * 图片资源文件接口
 */
public interface ImageSource extends Serializable {
    String getUrl(int width, int height);
    int getOriginWidth();
    int getOriginHeight();
    Point getSize(int width, int height);
}
