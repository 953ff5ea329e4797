/*
 * Holds one flag, read by Jackson from "show_footer_image", that says whether a footer image is
 * shown. It is final and fixed once built.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FooterImageConfig {
    private final boolean showFooterImage;

    @JsonCreator
    public FooterImageConfig(@JsonProperty("show_footer_image") boolean showFooterImage) {
        this.showFooterImage = showFooterImage;
    }

    @JsonProperty("show_footer_image")
    public boolean showFooterImage() {
        return showFooterImage;
    }
}
