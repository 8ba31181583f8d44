/*
 * Carries a saved picture's Uri string, name and id between screens. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order (string, string, long), or the values
 * land in the wrong fields.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved picture: its content Uri, display name and media-store id. Parcelable, so the
 * creations grid and the frame editor hand it to the share screen in an Intent.
 */
public class MediaObject implements Parcelable {

    private String uri;
    private String name;
    private long id;

    public MediaObject() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; CREATOR calls this to rebuild the object on
     * the receiving side.
     */
    protected MediaObject(Parcel in) {
        uri = in.readString();
        name = in.readString();
        id = in.readLong();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeLong(id);
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
