/*
 * Page descriptor that Jackson fills straight into its fields from "pageId", "type" and "url".
 * With no constructor or setters, the getters return null until it is deserialized.
 */
package via.rider.frontend.share;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PageInfo {

    @JsonProperty("pageId")
    private String mPageId;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("url")
    private String mUrl;

    public String getPageId() {
        return mPageId;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }
}
