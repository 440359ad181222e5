// Stand-in for Android-Image-Cropper's CropImageView (not served): only its Guidelines enum is used.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * Only ON here; the library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
