/*
 * Analytics parameter map whose one entry records the battery efficiency mode's name as
 * battery_efficient_mode_reason; the mode itself is also kept.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.model.BatteryEfficiencyMode;

class BatteryModeParams extends HashMap<String, String> {
    final BatteryEfficiencyMode mode;
    BatteryModeParams(MapActivity activity, BatteryEfficiencyMode mode) {
        this.mode = mode;
        put("battery_efficient_mode_reason", mode.name());
    }
}
