/*
 * Holds one photo or video entry and implements Parcelable so it can be passed inside an Intent or
 * Bundle. writeToParcel and the Parcel constructor must use the same field order, ID, PhotoUrl,
 * Title, VideoUrl, Kind, IsBanner, because a parcel is read back by position. Adding a field means
 * writing and reading it at the same place in both.
 */
package ir.brabetix.madyar.Entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoVideo implements Parcelable {

    //region fields
    private int ID;
    private String PhotoUrl;
    private String Title;
    private String VideoUrl;
    private int Kind;
    private boolean IsBanner;
    //endregion fields

    //region init
    public boolean isBanner() {
        return IsBanner;
    }

    public void setBanner(boolean banner) {
        IsBanner = banner;
    }

    /**
     * Sets only the photo URL and kind; ID stays 0, Title and VideoUrl stay null, and IsBanner
     * stays false.
     */
    public PhotoVideo(String url, int kind) {

        this.PhotoUrl = url;
        this.Kind = kind;
    }

    protected PhotoVideo(Parcel in) {
        ID = in.readInt();
        PhotoUrl = in.readString();
        Title = in.readString();
        VideoUrl = in.readString();
        Kind = in.readInt();
        // The banner flag is read from a single byte, and any nonzero byte reads as true.
        IsBanner = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PhotoVideo> CREATOR = new Creator<PhotoVideo>() {
        @Override
        public PhotoVideo createFromParcel(Parcel in) {
            return new PhotoVideo(in);
        }

        @Override
        public PhotoVideo[] newArray(int size) {
            return new PhotoVideo[size];
        }
    };
    //endregion init

    //region getter & setter
    public void setID(int id) {
        this.ID = id;
    }

    public int getID() {
        return ID;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public int getKind() {
        return Kind;
    }

    public void setKind(int kind) {
        Kind = kind;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(PhotoUrl);
        dest.writeString(Title);
        dest.writeString(VideoUrl);
        dest.writeInt(Kind);
        // Written as 1 for true and 0 for false, matching the byte read in the Parcel constructor.
        dest.writeByte((byte) (IsBanner ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the contents carry no file descriptors.
        return 0;
    }
    //endregion getter & setter

}
