package via.rider.model;

/**
 * Keys of the debug preferences; the constant's name is the preference key.
 */
public enum PreferenceKeys {
    /**
     * Renaming a constant changes its stored key and loses the saved value.
     */
    pref_enable_distance_pricing, pref_mocked_battery_level
}
