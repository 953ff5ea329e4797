/*
 * Card model built by Jackson from JSON, holding header and footer text, an icon type, a time span
 * and select-button settings. getImageResource turns the icon type into a drawable id, and the two
 * millisecond getters scale the stored timestamps.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import dc.micro_transit.R;

public class InfoCard {

    @JsonProperty("header")
    String mHeader;

    @JsonProperty("footer")
    String mFooter;

    @JsonProperty("icon_type")
    String mIconType;

    /**
     * Stored as received. The millisecond getters multiply by 1000, so these values are treated as
     * seconds. With Jackson defaults, a missing key leaves 0.
     */
    @JsonProperty("from_ts")
    long mFromTimestampLocal;

    @JsonProperty("to_ts")
    long mToTimestampLocal;

    /**
     * Primitive flag; with Jackson's default settings it is false when the key is absent.
     */
    @JsonProperty("should_show_select_button")
    boolean mShowSelectButton;

    @JsonProperty("select_button_text")
    String mSelectButtonText;

    @JsonProperty("select_button_hide_text")
    String mSelectButtonHideText;

    @JsonCreator
    public InfoCard(
            @JsonProperty("header") String header,
            @JsonProperty("footer") String footer,
            @JsonProperty("icon_type") String iconType,
            @JsonProperty("from_ts") long fromTimestampLocal,
            @JsonProperty("to_ts") long toTimestampLocal,
            @JsonProperty("should_show_select_button") boolean showSelectButton,
            @JsonProperty("select_button_text") String selectButtonText,
            @JsonProperty("select_button_hide_text") String selectButtonHideText) {
        mHeader = header;
        mFooter = footer;
        mIconType = iconType;
        mFromTimestampLocal = fromTimestampLocal;
        mToTimestampLocal = toTimestampLocal;
        mShowSelectButton = showSelectButton;
        mSelectButtonText = selectButtonText;
        mSelectButtonHideText = selectButtonHideText;
    }

    /**
     * Matches the icon type exactly and case-sensitively. "train" and "bus" give their grey
     * drawables; any other value gives 0. The card and its icon type must be non-null, since
     * switching on a null String throws NullPointerException.
     */
    public static int getImageResource(InfoCard card) {
        switch (card.getIconType()) {
            case "train": {
                return R.drawable.ic_small_grey_train;
            }
            case "bus": {
                return R.drawable.ic_small_grey_bus;
            }
        }
        return 0;
    }

    public String getFooter() {
        return mFooter;
    }

    /**
     * For example, a from_ts of 90 yields 90000.
     */
    public long getFromTimestampInMillis() {
        return mFromTimestampLocal * 1000;
    }

    public String getHeader() {
        return mHeader;
    }

    public String getIconType() {
        return mIconType;
    }

    public String getSelectButtonHideText() {
        return mSelectButtonHideText;
    }

    public String getSelectButtonText() {
        return mSelectButtonText;
    }

    public long getToTimestampInMillis() {
        return mToTimestampLocal * 1000;
    }

    public boolean isShowSelectButton() {
        return mShowSelectButton;
    }
}
