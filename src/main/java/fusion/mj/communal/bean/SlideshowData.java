/*
 * Slideshow response that holds one SlideItem and a time-slice string next to the base fields.
 * SlideItem can be filled by Gson from "img_url", "url" and "open_type", or built directly. It
 * implements Parcelable so it can be passed inside an Android Parcel, written and read back by the
 * code below.
 */
package fusion.mj.communal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SlideshowData extends BaseResultInfo {

    @SerializedName("slideshow")
    private SlideItem slideshow;
    @SerializedName("time_slice")
    private String timeSlice;

    public SlideItem getSlideshow() {
        return slideshow;
    }

    public String getTimeSlice() {
        return timeSlice;
    }

    public void setSlideshow(SlideItem slideshow) {
        this.slideshow = slideshow;
    }

    public void setTimeSlice(String timeSlice) {
        this.timeSlice = timeSlice;
    }

    /**
     * Static nested class, so it can be created and parceled without an enclosing SlideshowData.
     */
    public static class SlideItem implements Parcelable {

        @SerializedName("img_url")
        private String imgUrl;

        public SlideItem(String _imgUrl, String _url, int _openType) {
            imgUrl = _imgUrl;
            url = _url;
            openType = _openType;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Writes imgUrl, url and then openType. The Parcel constructor reads them back in this
         * same order, so both methods must change together or the fields are read into the wrong
         * places.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imgUrl);
            dest.writeString(url);
            dest.writeInt(openType);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the item holds only strings and an int, with no file descriptors
            // to flag.
            return 0;
        }

        /**
         * Android uses this static CREATOR to rebuild items and arrays from a Parcel.
         * createFromParcel hands off to the protected Parcel constructor.
         */
        public static final Creator<SlideItem> CREATOR = new Creator<SlideItem>() {
            @Override
            public SlideItem createFromParcel(Parcel source) {
                return new SlideItem(source);
            }

            @Override
            public SlideItem[] newArray(int size) {
                return new SlideItem[size];
            }
        };

        @SerializedName("url")
        private String url;

        public String getImgUrl() {
            return imgUrl;
        }

        @SerializedName("open_type")
        private int openType;

        public int getOpenType() {
            return openType;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        /**
         * Reads the values in the order writeToParcel wrote them: two strings, then an int.
         */
        protected SlideItem(Parcel in) {
            this.imgUrl = in.readString();
            this.url = in.readString();
            this.openType = in.readInt();
        }
    }
}
