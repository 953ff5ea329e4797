package via.rider.util;

import androidx.annotation.Nullable;

import e.a.a.a_2;
import e.a.a.b.c_2;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.infra.R;
import via.rider.infra.logging.ViaLogger;

public class LogsCompressor {

    private static final ViaLogger logger = ViaLogger.getLogger(LogsCompressor.class);

    /**
     * Zips every file in the internal logs folder into logs.zip on external storage. Returns that
     * file's path, or null when either folder is missing.
     */
    @Nullable
    public static String compressLogs() {
        String srcFile = ViaRiderApplication.getInstance().getFilesDir() + "/logs/";
        File file = new File(srcFile);
        if (!file.exists()) {
            logger.error("compressLogs fail: no src file");
            return null;
        }
        // list() can return null, which is caught inside compressFiles.
        String[] logs = file.list();

        File externalDir = ViaRiderApplication.getInstance().getExternalFilesDir(null);
        if (externalDir == null) {
            logger.error("compressLogs fail: no external files dir");
            return null;
        }

        String folderPath = externalDir.toString() + "/"
                + ViaRiderApplication.getInstance().getResources().getString(R.string.app_name) + "/"
                + ViaRiderApplication.getInstance().getResources().getString(dc.micro_transit.R.string.logs_folder_name);

        File logsFolder = new File(folderPath);
        logsFolder.mkdirs();

        File logFile = new File(logsFolder, "logs.zip");

        // An existing zip is deleted first so the archive is rebuilt from the current logs.
        if(logFile.exists()){
            logFile.delete();
        }

        // Compression failures are only printed, so the returned path may point to a missing or
        // partial file.
        compressFiles(srcFile, logs, logFile.getAbsolutePath());

        return logFile.getAbsolutePath();
    }

    private static void compressFiles(String srcFile, String[] logs, String zipPath) {
        try {
            c_2 zipParameters = new c_2();
            zipParameters.a("ZIP_PASSWORD_PLACEHOLDER", 0);

            a_2 zipFile = new a_2(zipPath, zipParameters);
            for (String log : logs) {
                zipFile.a(new File(srcFile + log), log, "ZIP_PASSWORD_PLACEHOLDER");

            }
            zipFile.a();
        }  catch (Exception e) {
             e.printStackTrace();
        }
    }
}
