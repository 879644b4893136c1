package picker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the media store as the picker lists it: its folder (bucket) and its path, the
 * content:// uri it loads from. Two items with the same path are the same image.
 */
public class ImageItem implements Parcelable {

    private final String folder;
    private final String path;

    public ImageItem(String folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    protected ImageItem(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getFolder() {
        return this.folder;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && this.path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.folder);
        dest.writeString(this.path);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
