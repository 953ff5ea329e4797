package via.rider.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import via.rider.infra.logging.ViaLogger;

public class FileUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(FileUtils.class);

    /**
     * Reads a file from the app's assets as UTF-8 text.
     *
     * @return the file's content, or null when it is missing or cannot be read.
     */
    public static String readFile(Context context, String assetName) {
        // The try-with-resources block closes the stream on success and on failure.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once after the whole read keeps multi-byte characters from being split
            // across buffers.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Cannot read asset " + assetName, e);
            // A missing asset also ends up here, because open throws FileNotFoundException, which
            // is an IOException.
            return null;
        }
    }
}
