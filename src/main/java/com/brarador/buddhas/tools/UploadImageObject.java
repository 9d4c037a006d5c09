/*
 * Parcelable holder for one upload item: local image and video paths, their uploaded URLs and a
 * path type. The five fields are parcelled in a fixed order (image path, image URL, type, video
 * path, video URL), and the Parcel constructor reads them back in the same order.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待上传的一项图片/视频：本地路径、上传后的地址及路径类型
 */
public class UploadImageObject implements Parcelable {

    private String imagePath;
    private String imageUrl;
    private int pathType;
    private String videoPath;
    private String videoUrl;

    /**
     * Fields start as null and pathType as 0 until set.
     */
    public UploadImageObject() {
    }

    /**
     * The read order mirrors writeToParcel, and both must change together when a field is added.
     */
    protected UploadImageObject(Parcel in) {
        imagePath = in.readString();
        imageUrl = in.readString();
        pathType = in.readInt();
        videoPath = in.readString();
        videoUrl = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild items and arrays when they are unparcelled.
     */
    public static final Creator<UploadImageObject> CREATOR = new Creator<UploadImageObject>() {
        public UploadImageObject createFromParcel(Parcel in) {
            return new UploadImageObject(in);
        }

        public UploadImageObject[] newArray(int size) {
            return new UploadImageObject[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * videoUrl has a getter but no setter, so it is only filled from a Parcel.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeInt(pathType);
        dest.writeString(videoPath);
        dest.writeString(videoUrl);
    }
}
