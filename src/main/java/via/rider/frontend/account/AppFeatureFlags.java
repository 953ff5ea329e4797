/*
 * Carries per-app feature switches read from JSON: swapping first and last names, sign-up
 * credential autofill, a WAV toggle on the map, a web payment processor flag and optional splash
 * metadata. All fields are final and set once by the creator. Each getter is annotated with the
 * same key, so the flags serialize back under the names they were read from. Unlike most
 * neighbouring models it does not implement Serializable.
 */
package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.splash.SplashMetaData;

public class AppFeatureFlags {

    private final boolean mSwapFirstLastNames;
    private final boolean mEnableCredentialsAutofill;
    private final SplashMetaData mSplashMetaData;
    private final boolean mDisplayWAVToggleInMap;
    private final boolean mIsWebPaymentProcessor;

    /**
     * The four flags are primitive booleans, so with Jackson's default settings a key absent from
     * the JSON reads as false, and only splash_metadata can arrive as null.
     */
    @JsonCreator
    public AppFeatureFlags(@JsonProperty("swap_first_last_names") boolean swapFirstLastNames,
                           @JsonProperty("autofill_details_signup_android") boolean enableCredentialsAutofill,
                           @JsonProperty("splash_metadata") @Nullable SplashMetaData splashMetadata,
                           @JsonProperty("display_wav_toggle_in_map") boolean displayWavToggleInMap,
                           @JsonProperty("isWebPaymentProcessor") boolean isWebPaymentProcessor) {
        mSwapFirstLastNames = swapFirstLastNames;
        mEnableCredentialsAutofill = enableCredentialsAutofill;
        mSplashMetaData = splashMetadata;
        mDisplayWAVToggleInMap = displayWavToggleInMap;
        mIsWebPaymentProcessor = isWebPaymentProcessor;
    }

    @JsonProperty("splash_metadata")
    @Nullable
    public SplashMetaData getSplashMetaData() {
        return mSplashMetaData;
    }

    /**
     * Written under the creator's key, so the flags the repository stores and reads back keep it.
     */
    @JsonProperty("isWebPaymentProcessor")
    public boolean isWebPaymentProcessor() {
        return mIsWebPaymentProcessor;
    }

    /**
     * Written under the creator's key, so the flags the repository stores and reads back keep it.
     */
    @JsonProperty("display_wav_toggle_in_map")
    public boolean shouldDisplayWavToggleInMap() {
        return mDisplayWAVToggleInMap;
    }

    /**
     * The Java name speaks only of credentials autofill while the key names Android sign-up, and
     * the annotation fixes the key.
     */
    @JsonProperty("autofill_details_signup_android")
    public boolean shouldEnableCredentialsAutofill() {
        return mEnableCredentialsAutofill;
    }

    @JsonProperty("swap_first_last_names")
    public boolean shouldSwapFirstLastNames() {
        return mSwapFirstLastNames;
    }
}
