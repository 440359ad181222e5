/*
 * Three outcome hooks: a completed path, a cancelled path, or an exception.
 */
package me.yokeyword.imagepicker.callback;

/**
 * Camera图片拍摄后的回调
 */
public interface CallbackForCamera {
    void onComplete(String selectImagePath);

    void onCancel(String selectImagePath);

    void onError(Exception e);

}
