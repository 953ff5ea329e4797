/*
 * Represents one tip choice, with a title, subtitle and subtext plus a custom amount, a flat
 * amount in cents and a back-button title, read from JSON through the constructor. The custom flag
 * is never read or written as JSON and is set only through setCustom. The text fields and custom
 * amount can also be changed by setters after parsing. Equality compares only the flag and the
 * three text fields, so options with different amounts can compare equal.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TipOption {
    /**
     * Kept out of JSON; it stays false until setCustom is called.
     */
    @JsonIgnore
    private boolean mIsCustom;
    private String mSubtext;
    private String mSubtitle;
    private String mTitle;
    /**
     * Omitted from output when null, so options without a custom amount serialize without this
     * key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("custom_cents_amount")
    private Integer mCustomCentsAmount;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("back_button_title")
    private String mBackButtonTitle;
    private Integer mFlatTipAmountCents;

    @JsonCreator
    public TipOption(@JsonProperty("subtext") String subtext,
                     @JsonProperty("subtitle") String subtitle,
                     @JsonProperty("title") String title,
                     @JsonProperty("custom_cents_amount") Integer customCentsAmount,
                     @JsonProperty("back_button_title") String backButtonTitle,
                     @JsonProperty("flat_tip_amount_cents") Integer flatTipAmountCents) {
        mSubtext = subtext;
        mSubtitle = subtitle;
        mTitle = title;
        mCustomCentsAmount = customCentsAmount;
        mBackButtonTitle = backButtonTitle;
        mFlatTipAmountCents = flatTipAmountCents;
    }

    @JsonIgnore
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TipOption)) {
            return false;
        }

        // Requires each of this object's three strings to be non-null and equal to the other's; if
        // any is null here, the result is false. Example: two non-custom options with title "15%",
        // subtitle "$3.00" and subtext "tip" are equal even when their custom amounts are 300 and
        // 500.
        if (mIsCustom == ((TipOption) obj).isCustom()
                && mSubtext != null && mSubtext.equals(((TipOption) obj).getSubtext())
                && mSubtitle != null && mSubtitle.equals(((TipOption) obj).getSubtitle())
                && mTitle != null && mTitle.equals(((TipOption) obj).getTitle())) {
            return true;
        }

        return false;
    }

    @JsonProperty("custom_cents_amount")
    public Integer getAmount() {
        return mCustomCentsAmount;
    }

    @JsonProperty("back_button_title")
    public String getBackButtonTitle() {
        return mBackButtonTitle;
    }

    @JsonProperty("flat_tip_amount_cents")
    public Integer getFlatTipAmountCents() {
        return mFlatTipAmountCents;
    }

    @JsonProperty("subtext")

    public String getSubtext() {
        return mSubtext;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Uses only fields that equals() compares, so equal options always hash the same.
        return Arrays.hashCode(new Object[] {mSubtext, mSubtitle, mTitle});
    }

    @JsonIgnore
    public boolean isCustom() {
        return mIsCustom;
    }

    /**
     * The only setter visible to JSON, under the same key as the constructor parameter; the other
     * setters are hidden from Jackson.
     */
    @JsonProperty("custom_cents_amount")
    public void setAmount(Integer amount) {this.mCustomCentsAmount = amount;}

    @JsonIgnore
    public void setBackButtonTitle(String backButtonTitle) {this.mBackButtonTitle = backButtonTitle;}

    @JsonIgnore
    public void setCustom(boolean isCustom) {this.mIsCustom = isCustom;}

    @JsonIgnore
    public void setSubtext(String subtext) {this.mSubtext = subtext;}

    @JsonIgnore
    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    @JsonIgnore
    public void setTitle(String title) {
        this.mTitle = title;
    }
}
