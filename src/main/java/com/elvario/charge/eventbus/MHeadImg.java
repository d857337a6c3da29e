/*
 * Wraps a single Bitmap so it can travel as a Parcelable. writeToParcel stores the bitmap, the
 * Parcel constructor reads it back, and CREATOR uses that constructor to rebuild instances.
 */
package com.elvario.charge.eventbus;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MHeadImg implements Parcelable {

	private Bitmap headBitmap;

	public MHeadImg(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.headBitmap, flags);
    }

    public MHeadImg() {
    }

    protected MHeadImg(Parcel in) {
        // This read must mirror the single writeParcelable in writeToParcel; adding a field means
        // writing and reading it in the same order in both places.
        this.headBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<MHeadImg> CREATOR = new Creator<MHeadImg>() {
        @Override
        public MHeadImg createFromParcel(Parcel source) {
            return new MHeadImg(source);
        }

        @Override
        public MHeadImg[] newArray(int size) {
            return new MHeadImg[size];
        }
    };
}
