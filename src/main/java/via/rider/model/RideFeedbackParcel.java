/*
 * Carries ride feedback between Android components as a Parcelable: ride, driver and trip ids, a
 * comment and a supplier reason. writeToParcel and the private Parcel constructor handle the
 * fields in the same fixed order. The reason is sent as its enum ordinal.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.ride.model.RideSupplier;

public class RideFeedbackParcel implements Parcelable {
    private Long rideId;
    private Long driverId;
    private Long tripId;
    private String comment;
    private RideSupplier feedbackReason;

    public Long getRideId() {
        return rideId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes each Long field, so all three ids must be non-null when writing.
        dest.writeLong(rideId);
        dest.writeLong(driverId);
        dest.writeLong(tripId);
        dest.writeString(comment);
        // The reason travels as its ordinal and is read back by indexing RideSupplier.values().
        // Both sides therefore need the same constant order in RideSupplier; for example, ordinal
        // 2 must name the same supplier on write and on read.
        dest.writeInt(feedbackReason.ordinal());
    }

    public RideFeedbackParcel(Long rideId,
                              Long driverId,
                              Long tripId,
                              String comment,
                              RideSupplier feedbackReason) {
        this.rideId = rideId;
        this.driverId = driverId;
        this.tripId = tripId;
        this.comment = comment;
        this.feedbackReason = feedbackReason;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    private RideFeedbackParcel(Parcel in) {
        rideId = in.readLong();
        driverId = in.readLong();
        tripId = in.readLong();
        comment = in.readString();
        feedbackReason = RideSupplier.values()[in.readInt()];
    }

    /**
     * Android uses this creator to rebuild instances through the private Parcel constructor.
     */
    public static final Creator<RideFeedbackParcel> CREATOR = new Creator<RideFeedbackParcel>() {
        @Override
        public RideFeedbackParcel createFromParcel(Parcel in) {
            return new RideFeedbackParcel(in);
        }

        @Override
        public RideFeedbackParcel[] newArray(int size) {
            return new RideFeedbackParcel[size];
        }
    };
}
