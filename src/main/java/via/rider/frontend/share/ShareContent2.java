package via.rider.frontend.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sharing option as the app's share code uses it. The fields are those of {@link ShareContent};
 * the second name keeps it apart from Facebook's ShareContent in the files that use both.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareContent2 extends ShareContent {
}
