/*
 * Two outcome hooks: one chosen image path, or an exception.
 */
package me.yokeyword.imagepicker.callback;

/**
 * Gallery单选后的回调
 */
public interface CallbackForGallery {
    void onComplete(String selectImagePath);

    void onError(Exception e);
}
