/*
 * Describes a theme as Jackson reads it from JSON: plain fields and nested read-only classes with
 * getters and no setters, so a theme changes only by reading a new one. The outer class groups a
 * version, a validity range, a map style path and two lists that pair names with a file path or a
 * colour value.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A downloaded seasonal theme: its version, when it is valid, an optional map style and the
 * images and colours it replaces.
 */
public class ThemeConfig implements Serializable {
    @JsonProperty("version")
    private String version;
    @JsonProperty("expiration_date_range")
    private DateRange expirationDateRange;
    @JsonProperty("map_style_path")
    private String mapStylePath;
    /**
     * No initializer, so either list is null, not empty, when its key is absent; callers must
     * check before iterating.
     */
    @JsonProperty("images")
    private List<ImageConfig> images;
    @JsonProperty("colors")
    private List<ColorConfig> colors;

    public String getVersion() {
        return version;
    }

    public DateRange getExpirationDateRange() {
        return expirationDateRange;
    }

    public String getMapStylePath() {
        return mapStylePath;
    }

    public List<ImageConfig> getImages() {
        return images;
    }

    public List<ColorConfig> getColors() {
        return colors;
    }

    /**
     * Start and end in milliseconds since the epoch.
     */
    public static class DateRange implements Serializable {
        /**
         * Absent bounds read as 0, the epoch itself.
         */
        @JsonProperty("start")
        private long start;
        @JsonProperty("end")
        private long end;

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    public static class ImageConfig implements Serializable {
        @JsonProperty("image_name")
        private String imageName;
        @JsonProperty("file_path")
        private String filePath;

        public String getImageName() {
            return imageName;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public static class ColorConfig implements Serializable {
        @JsonProperty("name")
        private String name;
        /**
         * Kept as the raw string from the JSON; nothing here parses it.
         */
        @JsonProperty("value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
