package via.rider.config;

/**
 * Outside frameworks the app may start, as listed under "frameworks" in config.json.
 */
public enum FrameworkType {
    /**
     * Jackson matches entries to these constant names exactly, so config.json must use this
     * spelling.
     */
    APPSFLYER,
    LEANPLUM,
    FORTER,
    RADAR
}
