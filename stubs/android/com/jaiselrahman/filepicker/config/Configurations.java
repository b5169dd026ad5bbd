// Stand-in for the jaiselrahman FilePicker library (not served): picker options, passed as the "CONFIGS" extra.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public final class Configurations implements Parcelable {
    private final boolean checkPermission, showImages, showVideos, showAudios, skipZeroSizeFiles;
    private final int maxSelection;

    private Configurations(boolean checkPermission, boolean showImages, boolean showVideos, boolean showAudios,
            boolean skipZeroSizeFiles, int maxSelection) {
        this.checkPermission = checkPermission;
        this.showImages = showImages;
        this.showVideos = showVideos;
        this.showAudios = showAudios;
        this.skipZeroSizeFiles = skipZeroSizeFiles;
        this.maxSelection = maxSelection;
    }

    /** Stored only: the stand-in never asks for permissions. */
    public boolean isCheckPermission() { return checkPermission; }
    public boolean isShowImages() { return showImages; }
    public boolean isShowVideos() { return showVideos; }
    public boolean isShowAudios() { return showAudios; }
    public boolean isSkipZeroSizeFiles() { return skipZeroSizeFiles; }
    /** At most this many files are returned; -1 means no limit. */
    public int getMaxSelection() { return maxSelection; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[] {checkPermission, showImages, showVideos, showAudios, skipZeroSizeFiles});
        out.writeInt(maxSelection);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            boolean[] b = new boolean[5];
            in.readBooleanArray(b);
            return new Configurations(b[0], b[1], b[2], b[3], b[4], in.readInt());
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    /**
     * The library's builder has more options, such as showing other files or filtering by suffix,
     * which this stub lacks.
     */
    public static final class Builder {
        private boolean checkPermission, showImages = true, showVideos = true, showAudios, skipZeroSizeFiles;
        private int maxSelection = -1;

        public Builder setCheckPermission(boolean v) { checkPermission = v; return this; }
        public Builder setShowImages(boolean v) { showImages = v; return this; }
        public Builder setShowVideos(boolean v) { showVideos = v; return this; }
        public Builder setShowAudios(boolean v) { showAudios = v; return this; }
        public Builder setSkipZeroSizeFiles(boolean v) { skipZeroSizeFiles = v; return this; }
        public Builder setMaxSelection(int v) { maxSelection = v; return this; }

        public Configurations build() {
            return new Configurations(checkPermission, showImages, showVideos, showAudios, skipZeroSizeFiles, maxSelection);
        }
    }
}
