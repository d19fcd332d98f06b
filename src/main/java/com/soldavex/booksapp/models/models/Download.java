/*
 * Parcelable pair of ints carried in the progress broadcast's "download" extra. The service builds
 * them, and the receiver rebuilds them through CREATOR.
 */
package com.soldavex.booksapp.models.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a running download, broadcast by DownloadService: percent done and megabytes so far.
 */
public class Download implements Parcelable {

    private final int progress;
    private final int currentFileSize;

    public Download(int progress, int currentFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
    }

    /**
     * Reads in the order writeToParcel writes, progress then size; swapping either side would mix
     * the two values.
     */
    private Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readInt();
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
    }

    /**
     * Android finds the unmarshaller through a public static field named CREATOR, so the field
     * must keep that name.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
