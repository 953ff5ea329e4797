/*
 * Gives subclasses typed getters and setters over one private SharedPreferences file, named when
 * the repository is built. Each setter opens its own editor and commits with apply, so getters see
 * the new value at once but the disk write happens later. Doubles are stored as the long of their
 * bits, and objects as JSON strings written by one shared Jackson mapper. drop clears the whole
 * file.
 */
package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.infra.logging.ViaLogger;

/**
 * A repository stored in its own SharedPreferences file; objects are stored as JSON.
 */
public abstract class BaseRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRepository.class);
    /**
     * With FAIL_ON_UNKNOWN_PROPERTIES off, JSON that holds a field the class lacks still loads,
     * and the extra field is dropped instead of failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final SharedPreferences mPreferences;

    protected BaseRepository(Context context, String preferencesName) {
        // Repositories given the same preferencesName read and write the same file, so their keys
        // must not collide.
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Removes everything this repository stored.
     */
    public void drop() {
        mPreferences.edit().clear().apply();
    }

    protected String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Doubles are kept as the long of their bits, so no precision is lost.
     */
    protected double getDouble(String key, double defaultValue) {
        // The contains check is needed because getLong's fallback of 0 would decode to 0.0. With
        // no key stored, defaultValue is returned unchanged.
        return mPreferences.contains(key) ? Double.longBitsToDouble(mPreferences.getLong(key, 0)) : defaultValue;
    }

    protected void setDouble(String key, double value) {
        mPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * The object saved under key, or null when none is saved or it cannot be read back.
     */
    protected <T> T getObject(String key, Class<T> objectClass) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Broken JSON, or JSON that does not fit objectClass, throws IOException; that is
            // logged and treated the same as no saved object.
            return MAPPER.readValue(json, objectClass);
        } catch (IOException e) {
            LOGGER.error("Couldn't read " + key + " as " + objectClass.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Saves the object as JSON under key; null removes the key.
     */
    protected void saveObject(String key, Object object) {
        if (object == null) {
            // Removing the key, rather than writing "null", makes getObject return null through
            // its json == null check.
            mPreferences.edit().remove(key).apply();
            return;
        }
        try {
            mPreferences.edit().putString(key, MAPPER.writeValueAsString(object)).apply();
        } catch (IOException e) {
            // If serialization fails, nothing is written, so the previous JSON under key stays in
            // place.
            LOGGER.error("Couldn't save " + key, e);
        }
    }
}
