/*
 * Packs each entry listed in the app's internal logs directory into an AES-encrypted logs.zip
 * under the external files directory and returns the archive's path. compressLogs checks that both
 * directories exist, builds the target folder from two string resources and removes any earlier
 * archive. compressFiles then writes each entry under its own name with the password given to the
 * encrypter.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.infra.R;
import via.rider.infra.logging.ViaLogger;

public class LogsCompressor {

    private static final ViaLogger logger = ViaLogger.getLogger(LogsCompressor.class);

    @Nullable
    public static String compressLogs() {
        String srcFile = ViaRiderApplication.getInstance().getFilesDir() + "/logs/";
        File file = new File(srcFile);
        // Returns null when the logs directory does not exist or when no external files directory
        // is available.
        if (!file.exists()) {
            logger.error("compressLogs fail: no src file");
            return null;
        }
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

        // An earlier archive is deleted so that the new one is written fresh.
        if(logFile.exists()){
            logFile.delete();
        }

        // compressFiles reports failures only through printStackTrace, so the path is returned
        // whether or not the archive was written.
        compressFiles(srcFile, logs, logFile.getAbsolutePath());

        return logFile.getAbsolutePath();
    }

    private static void compressFiles(String srcFile, String[] logs, String zipPath) {
        try {
            AESEncrypterBC zipParameters = new AESEncrypterBC();
            zipParameters.init("ZIP_PASSWORD_PLACEHOLDER", 0);

            AesZipFileEncrypter zipFile = new AesZipFileEncrypter(zipPath, zipParameters);
            for (String log : logs) {
                zipFile.add(new File(srcFile + log), log, "ZIP_PASSWORD_PLACEHOLDER");

            }
            zipFile.close();
        }  catch (Exception e) {
             e.printStackTrace();
        }
    }
}
