/*
 * Read-only pair of a WAV-required flag and its title, filled from JSON by the constructor and
 * written back under the same keys.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WavSettings implements Serializable {

    private String mWavTitle;
    /**
     * Primitive, so by default a missing "is_wav_required" key becomes false, never null.
     */
    private boolean mIsWav;

    @JsonCreator
    public WavSettings(@JsonProperty("is_wav_required") boolean isWav,
                       @JsonProperty("wav_title") String wavTitle) {
        this.mIsWav = isWav;
        this.mWavTitle = wavTitle;
    }

    @JsonProperty("wav_title")
    public String getWavTitle() {
        return mWavTitle;
    }

    @JsonProperty("is_wav_required")
    public boolean isWav() {
        return mIsWav;
    }
}
