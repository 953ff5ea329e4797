/*
 * Describes a survey with a title, a list of selectable labels and a free-text box that has its
 * own title, placeholder and prompt. Jackson fills it through the constructor, and each getter
 * writes the value back under the key it came from. Nothing is validated.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FreeTextSurvey {
    private String mFreeTextTitle;
    private String mFreeTextPlaceholder;
    private String mFreeTextPrompt;
    private String mTitle;
    /**
     * The same list reference is stored and returned, not a copy. An absent labels key leaves it
     * null.
     */
    private List<SelectableItem> mLabels;

    /**
     * Each parameter is bound by its annotation key, so free_text_title and title arrive as two
     * separate values.
     */
    @JsonCreator
    public FreeTextSurvey(@JsonProperty("free_text_title") String mFreeTextTitle,
                          @JsonProperty("free_text_placeholder") String mFreeTextPlaceholder,
                          @JsonProperty("free_text_prompt") String mFreeTextPrompt,
                          @JsonProperty("title") String mTitle,
                          @JsonProperty("labels") List<SelectableItem> mLabels) {
        this.mFreeTextTitle = mFreeTextTitle;
        this.mFreeTextPlaceholder = mFreeTextPlaceholder;
        this.mFreeTextPrompt = mFreeTextPrompt;
        this.mTitle = mTitle;
        this.mLabels = mLabels;
    }

    @JsonProperty("free_text_placeholder")
    public String getFreeTextPlaceholder() {
        return mFreeTextPlaceholder;
    }

    @JsonProperty("free_text_prompt")
    public String getFreeTextPrompt() {
        return mFreeTextPrompt;
    }

    @JsonProperty("free_text_title")
    public String getFreeTextTitle() {
        return mFreeTextTitle;
    }

    @JsonProperty("labels")
    public List<SelectableItem> getLabels() {
        return mLabels;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }
}
