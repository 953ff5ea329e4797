package via.rider.repository;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.config.MarkerIconType;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The seasonal theme in the database. Icons come from the config that was in force when the app
 * loaded (setAppLoaded), so a theme downloaded meanwhile shows from the next start on.
 */
public class SeasonalConfigRepository {

    private static SeasonalConfigRepository sInstance;

    private final SeasonalConfigDao mDao;
    private SeasonalConfigEntity mLoadedConfig;

    private SeasonalConfigRepository() {
        // The database manager must be ready on first use.
        mDao = ViaRiderDatabaseManager.getInstance().getDatabase().getSeasonalConfigDao();
    }

    public static synchronized SeasonalConfigRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SeasonalConfigRepository();
        }
        return sInstance;
    }

    /**
     * Null when no config is saved.
     */
    public SeasonalConfigEntity getSeasonalConfig() {
        return mDao.getSeasonalConfig();
    }

    /**
     * A saved config replaces the earlier one.
     */
    public void insertOrUpdate(SeasonalConfigEntity entity) {
        // A different version deletes all saved configs before the insert, while the same version
        // is updated in place. The saved config's version must not be null.
        if (mDao.getSeasonalConfig() != null && !mDao.getSeasonalConfig().getVersion().equals(entity.getVersion())) {
            mDao.deleteSeasonalConfigs();
        }
        mDao.insertOrUpdate(entity);
    }

    public void insertOrUpdate(CustomIconEntity entity) {
        mDao.insertOrUpdate(entity);
    }

    public void insertOrUpdate(CustomColorEntity entity) {
        mDao.insertOrUpdate(entity);
    }

    public void deleteCustomIcon(String name) {
        mDao.deleteCustomIcon(name);
    }

    public void deleteCustomColor(String name) {
        mDao.deleteCustomColor(name);
    }

    public void clear() {
        // Removes configs, icons and colors. mLoadedConfig keeps its value until setAppLoaded runs
        // again.
        mDao.deleteSeasonalConfigs();
        mDao.deleteCustomIcons();
        mDao.deleteCustomColors();
    }

    /**
     * Takes the config in force now as the one icons are read from.
     */
    public void setAppLoaded(Context context) {
        // A snapshot: later inserts do not change it until this is called again. The context is
        // not used.
        mLoadedConfig = mDao.getSeasonalConfig();
    }

    /**
     * The downloaded icon when the loaded config is complete and not expired, otherwise the
     * type's default drawable.
     */
    public Drawable getIcon(MarkerIconType type) {
        Context context = ViaRiderApplication.getInstance();
        // The expiration date is compared with currentTimeMillis, so it is in milliseconds since
        // the epoch. Icon rows are read live; only this check uses the snapshot.
        if (mLoadedConfig != null && mLoadedConfig.isReady() && mLoadedConfig.getExpirationDate() > System.currentTimeMillis()) {
            CustomIconEntity icon = mDao.getCustomIcon(type.name());
            if (icon != null && icon.getFilePath() != null) {
                File file = context.getFileStreamPath(icon.getFilePath());
                // A missing or undecodable file falls through to the default drawable instead of
                // returning null.
                Drawable drawable = file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        // Reached when there is no loaded config, when it is not ready or has expired, or when the
        // icon row, path or file is missing.
        return ContextCompat.getDrawable(context, type.getDefaultRes());
    }

    /**
     * Seasonal configs carry no map style; null tells the caller to use its default style.
     */
    public String getMapStyle(Context context) {
        return null;
    }
}
