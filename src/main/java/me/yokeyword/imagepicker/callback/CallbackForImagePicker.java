/*
 * Two outcome hooks: a list of chosen paths, or an exception.
 */
package me.yokeyword.imagepicker.callback;

import java.util.List;

/**
 * Gallery多选后的回调
 */
public interface CallbackForImagePicker {
    void onComplete(List<String> imageList);

    void onError(Exception e);
}
