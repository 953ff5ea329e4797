/*
 * Reads battery and power-saving state from system services obtained through the application
 * instance.
 */
package via.rider.util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import via.rider.ViaRiderApplication;

public class DeviceBatteryUtils {

    /**
     * Returns the BATTERY_PROPERTY_CAPACITY value, the remaining charge as a percentage, or null
     * when the battery service is unavailable.
     */
    public static Integer getBatteryLevel() {
        BatteryManager bm = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
        if(bm != null) {
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            return batLevel;
        } else {
            return null;
        }
    }

    public static boolean isCharging(){
        BatteryManager bm = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
        // Below API 23 the result is false whatever the real charging state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return bm.isCharging();
        }else{
            return false;
        }
    }

    public static boolean isPowerSaveEnabled(){
        PowerManager powerManager = (PowerManager) ViaRiderApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();
    }
}
