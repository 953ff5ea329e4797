/*
 * Carries a label, subtitle, LatLng2 kind, url, code, RideSupplier status, count, optional zoom
 * and optional timestamp. It implements Parcelable, so an instance can be flattened into an
 * Android Parcel and rebuilt through CREATOR. A Parcel is read back sequentially, so writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order.
 */
package via.rider.eventbus.event;

import android.os.Parcel;
import android.os.Parcelable;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.RideSupplier;

public class OpenStreetViewEvent implements Parcelable {

    private String label;

    private String subtitle;

    private LatLng2 kind;

    private String url;

    private String code;

    private RideSupplier status;

    private int count;

    private Double zoom;

    private Long timestamp;

    public OpenStreetViewEvent(String label, String subtitle, LatLng2 kind, String url, String code, RideSupplier status, int count, Double zoom, Long timestamp) {
        this.label = label;
        this.subtitle = subtitle;
        this.kind = kind;
        this.url = url;
        this.code = code;
        this.status = status;
        this.count = count;
        this.zoom = zoom;
        this.timestamp = timestamp;
    }

    public Double getZoom() {
        return zoom;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public LatLng2 getKind() {
        return kind;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * The Android framework uses this to rebuild instances; createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<OpenStreetViewEvent> CREATOR = new Creator<OpenStreetViewEvent>() {
        @Override
        public OpenStreetViewEvent createFromParcel(Parcel in) {
            return new OpenStreetViewEvent(in);
        }

        @Override
        public OpenStreetViewEvent[] newArray(int size) {
            return new OpenStreetViewEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(subtitle);
        // writeValue tags the object with its type so that readValue can restore it, null
        // included; it throws at runtime if the object is of a type Parcel cannot write.
        dest.writeValue(kind);
        dest.writeString(url);
        dest.writeString(code);
        dest.writeValue(status);
        dest.writeInt(count);
        // A boxed Double may be null, so a presence byte comes first: a null zoom writes only 0,
        // while a zoom of 12.5 writes 1 and then 12.5.
        if (zoom == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(zoom);
        }
        if (timestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(timestamp);
        }
    }

    protected OpenStreetViewEvent(Parcel in) {
        label = in.readString();
        subtitle = in.readString();
        kind = (LatLng2) in.readValue(LatLng2.class.getClassLoader());
        url = in.readString();
        code = in.readString();
        status = (RideSupplier) in.readValue(RideSupplier.class.getClassLoader());
        count = in.readInt();
        // Mirrors the presence byte: on 0 no double is read, so changing either side alone would
        // shift every later read, starting with the timestamp.
        if (in.readByte() == 0) {
            zoom = null;
        } else {
            zoom = in.readDouble();
        }
        if (in.readByte() == 0) {
            timestamp = null;
        } else {
            timestamp = in.readLong();
        }
    }
}
