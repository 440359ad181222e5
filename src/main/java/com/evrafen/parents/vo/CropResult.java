package com.evrafen.parents.vo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of CropImageActivity: the cropped image's Uri, or the error that stopped the crop.
 */
public class CropResult implements Parcelable {

    private final Uri uri;
    private final Exception error;

    public CropResult(Uri uri, Exception error) {
        this.uri = uri;
        this.error = error;
    }

    protected CropResult(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        boolean hasError = in.readInt() == 1;
        this.error = hasError ? new Exception(in.readString()) : null;
    }

    public Uri getUri() {
        return uri;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        if (error != null) {
            dest.writeInt(1);
            dest.writeString(error.getMessage());
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel in) {
            return new CropResult(in);
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };
}
