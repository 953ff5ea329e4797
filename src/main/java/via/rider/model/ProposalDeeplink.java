/*
 * Reads a proposal deeplink's query parameters and stores the origin, destination, referrer,
 * passenger count and quoted price and ETA. It also tracks whether the proposal was seen and
 * confirmed. The object moves between components as a Parcelable, and writeToParcel and the Parcel
 * constructor must handle the fields in the same order. Parsing tolerates missing or malformed
 * values by falling back to defaults or null.
 */
package via.rider.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.logging.ViaLogger;

public class ProposalDeeplink extends CommonDeeplink {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalDeeplink.class);

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            return new ProposalDeeplink(in);
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };

    private String originAddress;
    private LatLng originLatLng;
    private String destinationAddress;
    private LatLng destinationLatLng;
    private String referrer;
    /**
     * Defaults to 1 when passengers_count is missing or not an integer.
     */
    private int passengersCount;
    private boolean originMissing;
    /**
     * Held as a double but parsed as an integer. For example, "quote_eta_in_minutes=7.5" fails
     * parsing and becomes 0.
     */
    private double quoteEtaInMinutes;
    private int quotePriceInCents;
    /**
     * Both flags change only through their setters and are carried through the parcel.
     */
    private boolean proposalSeen = false;
    private boolean proposalConfirmed = false;

    public ProposalDeeplink(@NonNull Uri uri) {
        super(uri);
    }

    @Override
    protected void parseUri(@NonNull Uri uri) {
        if (uri != null) {
            LOGGER.debug("Create deeplink: " + uri.getQuery());
            originAddress = uri.getQueryParameter("origin");
            destinationAddress = uri.getQueryParameter("destination");
            originMissing = TextUtils.isEmpty(originAddress) && originLatLng == null;
            // Coordinates are set only when both the latitude and longitude parameters parse;
            // otherwise the field is null.
            originLatLng = parseLatLng(uri, "origin_lat", "origin_lng");
            destinationLatLng = parseLatLng(uri, "destination_lat", "destination_lng");
            referrer = uri.getQueryParameter("referrer");
            passengersCount = parseIntParam(uri, "passengers_count", 1);
            quotePriceInCents = parseIntParam(uri, "quote_price_in_cents", 0);
            quoteEtaInMinutes = parseIntParam(uri, "quote_eta_in_minutes", 0);
        }
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getQuoteEtaInMinutes() {
        return quoteEtaInMinutes;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public int getQuotePriceInCents() {
        return quotePriceInCents;
    }

    public String getReferrer() {
        return referrer;
    }

    public boolean isProposalConfirmed() {
        return proposalConfirmed;
    }

    public boolean isProposalSeen() {
        return proposalSeen;
    }

    /**
     * The origin counts as present when it has an address, coordinates or the missing flag. The
     * destination needs an address or coordinates. For example,
     * "?destination=Main%20St&origin_lat=1&origin_lng=2" gives true, and a URI with only an origin
     * gives false.
     */
    public boolean hasOriginAndDestination() {
        return (!TextUtils.isEmpty(originAddress) || originLatLng != null || originMissing)
                && (!TextUtils.isEmpty(destinationAddress) || destinationLatLng != null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these values back in exactly this order. Reordering or
        // inserting a field here without the same change there corrupts every value after it.
        dest.writeString(originAddress);
        // writeValue tags the value with its type, so a null LatLng can be written and read back.
        dest.writeValue(originLatLng);
        dest.writeString(destinationAddress);
        dest.writeValue(destinationLatLng);
        dest.writeString(referrer);
        dest.writeInt(passengersCount);
        // Each boolean travels as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (originMissing ? 1 : 0));
        dest.writeDouble(quoteEtaInMinutes);
        dest.writeInt(quotePriceInCents);
        dest.writeByte((byte) (proposalSeen ? 1 : 0));
        dest.writeByte((byte) (proposalConfirmed ? 1 : 0));
    }

    public void setOriginLatLng(LatLng originLatLng) {
        this.originLatLng = originLatLng;
    }

    public void setProposalSeen(boolean proposalSeen) {
        this.proposalSeen = proposalSeen;
    }

    /**
     * Mirrors the write order of writeToParcel. Any non-zero byte reads back as true.
     */
    protected ProposalDeeplink(Parcel in) {
        originAddress = in.readString();
        originLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        destinationAddress = in.readString();
        destinationLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        referrer = in.readString();
        passengersCount = in.readInt();
        originMissing = in.readByte() != 0;
        quoteEtaInMinutes = in.readDouble();
        quotePriceInCents = in.readInt();
        proposalSeen = in.readByte() != 0;
        proposalConfirmed = in.readByte() != 0;
    }

    /**
     * Catches every exception. A missing parameter makes parseInt throw on null, and text such as
     * "2x" throws NumberFormatException; both return defaultValue.
     */
    private int parseIntParam(@NonNull Uri uri,
                              @NonNull String paramName,
                              int defaultValue) {
        try {
            return Integer.parseInt(uri.getQueryParameter(paramName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * NaN stands for "missing or unparseable". Double.parseDouble throws on null as well as on
     * malformed text.
     */
    private double parseDoubleParam(@NonNull Uri uri,
                                    @NonNull String paramName) {
        try {
            return Double.parseDouble(uri.getQueryParameter(paramName));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private LatLng parseLatLng(@NonNull Uri uri,
                               @NonNull String latitudeParamName,
                               @NonNull String longitudeParamName) {
        Double latitude = parseDoubleParam(uri, latitudeParamName);
        Double longitude = parseDoubleParam(uri, longitudeParamName);
        // Double.equals treats NaN as equal to NaN, unlike ==, so this test catches either failed
        // coordinate. For example, latitude "40.7" with no longitude gives null.
        return latitude.equals(Double.NaN) || longitude.equals(Double.NaN)
                ? null
                : new LatLng(latitude, longitude);
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public void setProposalConfirmed(boolean proposalConfirmed) {
        this.proposalConfirmed = proposalConfirmed;
    }
}
