/*
 * Downloads a per-city theme config from an S3 bucket, then downloads the map style and marker
 * images it names. Colors, icons and config metadata are stored in SeasonalConfigRepository. load
 * checks the enable_app_theme A/B flag and decides whether the stored config is stale;
 * downloadThemeConfig parses the downloaded JSON and applyThemeConfig starts the asset downloads.
 * Three counters shared by the transfer callbacks track how many asset downloads were started,
 * finished and succeeded. checkDownloadsComplete marks the stored config ready only when every
 * started download succeeded. load creates the counters, so it must run before any download is
 * started.
 */
package via.rider.bus;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dc.micro_transit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import via.rider.ViaRiderApplication;
import via.rider.config.ButtonColorType;
import via.rider.config.MarkerIconType;
import via.rider.config.ThemeConfig;
import via.rider.frontend.geo.City;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

public class SeasonalConfigDownloader {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SeasonalConfigDownloader.class);

    /**
     * Created eagerly; the constructor builds the S3 client and transfer utility once for the
     * whole app.
     */
    private static final SeasonalConfigDownloader INSTANCE = new SeasonalConfigDownloader();

    private TransferUtility transferUtility;
    /**
     * Reset on each load. totalDownloads counts asset downloads started by applyThemeConfig,
     * successfulDownloads counts those that completed, and finishedDownloads is advanced only
     * inside checkDownloadsComplete.
     */
    private AtomicInteger totalDownloads;
    private AtomicInteger successfulDownloads;
    private AtomicInteger finishedDownloads;

    private SeasonalConfigDownloader() {
        // Credentials come from a Cognito identity held in a string resource; the client region
        // and the transfer utility's default bucket are fixed here.
        final CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                ViaRiderApplication.getInstance(),
                ViaRiderApplication.getInstance().getString(R.string.amazon_identity),
                Regions.US_EAST_1
        );
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));

        TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3);
        builder.context(ViaRiderApplication.getInstance());
        builder.defaultBucket("transit-app-assets");
        transferUtility = builder.build();
    }

    public static SeasonalConfigDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Linear search by exact image name; -1 means no match, which applyThemeConfig treats as a
     * signal to remove that icon.
     */
    private int findImageIndex(String iconType, List<ThemeConfig.ImageConfig> images) {
        int size = images.size();

        for (int i = 0; i < size; i++) {
            if (images.get(i).getImageName().equals(iconType)) {
                return i;
            }
        }

        return -1;
    }

    public void load(Context context) {
        totalDownloads = new AtomicInteger();
        finishedDownloads = new AtomicInteger();
        successfulDownloads = new AtomicInteger();

        final ABTestingRepository abTestingRepository = new ABTestingRepository(context);
        // Nothing is loaded or cleared while the A/B flag is off.
        if (abTestingRepository.isABBooleanEnabled("enable_app_theme")) {
            SeasonalConfigEntity entity = SeasonalConfigRepository.getInstance().getSeasonalConfig();

            LOGGER.info("load(). previous config entity is " + (entity == null ? " empty " : entity.toString()));

            CityRepository cityRepository = new CityRepository(context);
            City city = cityRepository.getCity();
            // Without a city nothing is downloaded; with a city but no stored config, a fresh
            // download runs with no previous config to compare against.
            if (entity == null || city == null) {
                if (city != null) {
                    downloadThemeConfig(context, null, city.getCityId());
                }
            } else {
                // An expired config, or one saved for another city, is wiped and downloaded as if
                // none were stored. For example, a stored city 5 and a current city 7 clear the
                // map style and repository, and then download with a null previous config.
                // Otherwise the stored entity is passed on so an unchanged, ready version is
                // skipped.
                if (entity.getExpirationDate() < System.currentTimeMillis() ||
                        city.getCityId() != entity.getCityId()) {
                    context.deleteFile("map_style.json");
                    SeasonalConfigRepository.getInstance().clear();
                    entity = null;
                }
                downloadThemeConfig(context, entity, city.getCityId());
            }
        } else {
            LOGGER.debug("load: ab test was false");
        }
    }

    /**
     * Downloads the city's config JSON into the app files directory and applies it on completion,
     * using previousConfig only to decide whether applying is needed.
     */
    private void downloadThemeConfig(final Context context, final SeasonalConfigEntity previousConfig, final long cityId) {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so config files with extra properties still parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        File file = context.getFileStreamPath("seasonal_config_live.json");

        // Example: app name "Rider" and city 12 give
        // android/themes/rider/12/seasonal_config_live.json.
        final String filePath = "android/themes/" + AppConfig.getAppName().toLowerCase() + "/" + cityId + "/" + file.getName();

        LOGGER.info("downloadFile(). downloading theme config file. filePath = " + filePath);
        TransferObserver observer = transferUtility.download(
                filePath, file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on; other state changes are ignored, and
                // failures arrive through onError.
                if (state.equals(TransferState.COMPLETED)) {
                    try {
                        ThemeConfig config = objectMapper.readValue(new FileInputStream(file), ThemeConfig.class);
                        String previousVersion = previousConfig != null ? previousConfig.getVersion() : null;
                        boolean previousReady = previousConfig != null && previousConfig.isReady();

                        // A config is applied when its version is missing, differs from the stored
                        // one, or the stored one is not ready. For example, the same version "3"
                        // stored but not ready is applied again, so failed assets are retried. The
                        // same version stored and ready does nothing.
                        if (config.getVersion() == null || !config.getVersion().equals(previousVersion) || !previousReady) {
                            // If the end of the config's date range has already passed, stored
                            // theme data is cleared instead of applied.
                            if (System.currentTimeMillis() > config.getExpirationDateRange().getEnd()) {
                                // dont need downloaded config file, its obsolete
                                context.deleteFile("map_style.json");
                                SeasonalConfigRepository.getInstance().clear();
                                LOGGER.info("downloadFile::onStateChanged(). downloaded file is outdated, deleting everything");
                            } else {
                                applyThemeConfig(context, config, cityId);
                            }
                        }
                    } catch (IOException | NullPointerException e) {
                        // A parse failure or a missing field, such as a null date range, is only
                        // logged, and nothing is stored.
                        LOGGER.error("downloadFile::onStateChanged(). Download config file failed", e);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                LOGGER.error("downloadFile::onError(). Download config file failed", ex);
            }

        });

    }

    /**
     * Counts itself in totalDownloads before starting the transfer, so checkDownloadsComplete
     * waits for it. Completion counts as a success; an error counts only as finished.
     */
    private void downloadMapConfig(Context context, String filePath) {
        LOGGER.info("downloadMapConfig(). Downloading map config file");
        File file = context.getFileStreamPath("map_style.json");
        totalDownloads.incrementAndGet();

        TransferObserver observer = transferUtility.download(
                filePath, file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)) {
                    LOGGER.info("downloadMapConfig::onError(). Download map config file success");
                    successfulDownloads.incrementAndGet();
                    checkDownloadsComplete();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                LOGGER.error("downloadMapConfig::onError(). Download map config file failed", ex);
                checkDownloadsComplete();
            }
        });
    }

    /**
     * Linear search by exact color name; returns -1 when none matches.
     */
    private int findColorIndex(String value, List<ThemeConfig.ColorConfig> colors) {
        int size = colors.size();

        for (int i = 0; i < size; i++) {
            if (colors.get(i).getName().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With no map style path, any old map style file is deleted. The config entity is saved before
     * the icon and color loops; checkDownloadsComplete later reads this entity to set its ready
     * flag.
     */
    private void applyThemeConfig(Context context, ThemeConfig config, long cityId) {
        if (!TextUtils.isEmpty(config.getMapStylePath())) {
            downloadMapConfig(context, config.getMapStylePath());
        } else {
            context.deleteFile("map_style.json");
        }
        SeasonalConfigRepository.getInstance().insertOrUpdate(new SeasonalConfigEntity(config.getVersion(), config.getExpirationDateRange().getStart(),
                config.getExpirationDateRange().getEnd(), cityId));

        // Each MarkerIconType found in the config is downloaded; one that is missing has its
        // stored icon record and the file named after the icon deleted.
        for (MarkerIconType icon : MarkerIconType.values()) {
            int imagePosition = 0;
            if (config.getImages() != null) {
                imagePosition = findImageIndex(icon.name(), config.getImages());
            } else {
                imagePosition = -1;
            }

            if (imagePosition > -1) {
                downloadImage(icon.name(), config.getImages().get(imagePosition).getFilePath());
            } else {
                SeasonalConfigRepository.getInstance().deleteCustomIcon(icon.name());
                context.deleteFile(icon.name());
            }
        }

        // Colors need no download: matched ones are stored directly and unmatched ones are deleted
        // from the repository.
        for (ButtonColorType color : ButtonColorType.values()) {
            int colorPosition = config.getColors() != null ? findColorIndex(color.name(), config.getColors()) : -1;

            if (colorPosition > -1) {
                ThemeConfig.ColorConfig colorsRes = config.getColors().get(colorPosition);
                SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomColorEntity(colorsRes.getName(), colorsRes.getValue()));
            } else {
                SeasonalConfigRepository.getInstance().deleteCustomColor(color.name());
            }
        }

        // When no download was started, no transfer callback will ever call
        // checkDownloadsComplete, so it is called here to mark the config ready.
        if (totalDownloads.get() == 0) {
            checkDownloadsComplete();
        }
    }

    /**
     * Finishing happens when no downloads were started, or when this call brings finishedDownloads
     * up to totalDownloads. For example, with 3 downloads of which 2 succeed and 1 fails, the
     * third call reaches 3 == 3 and sets ready to false because 2 != 3. The toast shows only when
     * isStagingEnabled returns true.
     */
    private void checkDownloadsComplete() {
        if (totalDownloads.get() == 0 || finishedDownloads.incrementAndGet() == totalDownloads.get()) {
            SeasonalConfigEntity entity = SeasonalConfigRepository.getInstance().getSeasonalConfig();

            if (entity != null) {
                entity.setReady(totalDownloads.get() == 0 || successfulDownloads.get() == totalDownloads.get());

                SeasonalConfigRepository.getInstance().insertOrUpdate(entity);
            }

            if (AppPreferences.getInstance(ViaRiderApplication.getInstance()).isStagingEnabled()) {
                Toast.makeText(ViaRiderApplication.getInstance(), "Theme config downloaded", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the image as name + ".png" in the app files directory. On success it records a
     * CustomIconEntity pointing at that file name; on error it only counts the download as
     * finished.
     */
    private void downloadImage(final String name, String filePath) {
        totalDownloads.incrementAndGet();
        final String fileName = name + ".png";
        LOGGER.info("downloadImage(). name:" + name);
        File file = ViaRiderApplication.getInstance().getFileStreamPath(fileName);

        TransferObserver observer = transferUtility.download(
                filePath, file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED.equals(state)) {
                    LOGGER.info("downloadImage::onStateChanged(). Download image success " + name);
                    successfulDownloads.incrementAndGet();
                    SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomIconEntity(name, fileName));

                    checkDownloadsComplete();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                LOGGER.error("downloadImage::onError(). Download image failed " + name, ex);
                checkDownloadsComplete();
            }

        });
    }


}
