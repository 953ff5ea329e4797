/*
 * A shared instance, created on first request, holds one ConfigListener that callers set and read;
 * it is null until setConfig is called.
 */
package via.rider.bus;

import via.rider.listeners.ConfigListener;

public class ConfigHolder {
    private static ConfigHolder instance;
    private ConfigListener config;

    public static ConfigHolder getInstance(){
        if(instance == null){
            instance = new ConfigHolder();
        }
        return instance;
    }

    public ConfigListener getConfig() {
        return config;
    }

    public void setConfig(ConfigListener config) {
        this.config = config;
    }
}
