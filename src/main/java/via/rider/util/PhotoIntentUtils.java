/*
 * Helpers for picking, capturing and cropping photos and for reading the file behind a content
 * URI. Camera capture writes into a temporary JPEG in the app's external pictures directory,
 * exposed through a FileProvider URI that the caller must keep to read the result. Gallery pick
 * and crop only start intents. Each start method hands its intent and request code to a
 * caller-supplied IntentLauncher and launches nothing when that is null.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import dc.micro_transit.R;

import java.io.File;
import java.io.IOException;

public class PhotoIntentUtils {

    /**
     * createTempFile appends a random part to the timestamped prefix, so two captures in the same
     * millisecond still get distinct files.
     */
    private static File createImageFile(Context context) throws IOException {
        final Long timeStamp = System.currentTimeMillis();
        String imageFileName = String.format(context.getString(R.string.photo_name), timeStamp);
        return File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Returns null when the file can't be created. getUriForFile needs an authority that matches a
     * FileProvider declared for the app.
     */
    public static Uri getPhotoUri(Context context) {
        File photoFile;
        Uri photoFileUri = null;
        try {
            photoFile = createImageFile(context);
            photoFile.mkdirs();
            photoFileUri = FileProvider.getUriForFile(context, "dc.micro_transit.fileprovider", photoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFileUri;
    }

    public static String getMimeType(String path) {
        // A path with no extension yields an empty extension, which maps to a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        MimeTypeMap.getSingleton();
        return mimeType;
    }

    /**
     * The photoURI argument comes back unchanged when external storage is not mounted; otherwise a
     * new URI replaces it.
     */
    public static Uri startCameraCapture(Activity activity, Uri photoURI, IntentLauncher launcher) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //URI to save the pictures. take a photo
            photoURI = PhotoIntentUtils.getPhotoUri(activity);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flags let the camera app write into the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            if (launcher != null) {
                launcher.startForResult(intent, 11);
            }
        }
        return photoURI;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;

        if (uri != null) {
            // Reads the _data column when the provider offers it; a missing row or column falls
            // back to the URI's own path.
            final String column = "_data";
            final String[] projection = {column};

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    filePath = uri.getPath();
                }
            } else {
                filePath = uri.getPath();
            }
            if (cursor != null) {
                cursor.close();
            }

            // For example, a resolved path ending in .mp4 maps to video/mp4 and is returned as is,
            // while a .jpg path gives the decoded URI string. A null uri returns null.
            if (!TextUtils.isEmpty(filePath)) {
                final String mimeType = getMimeType(filePath);
                // Anything but video is returned as the decoded uri; video keeps the resolved path
                if (mimeType == null || !mimeType.contains("video")) {
                    return Uri.decode(uri.toString());
                }
            }
        }

        return filePath;
    }

    public static void startImageCrop(final Activity activity, Uri imageUri, IntentLauncher launcher) {
        // A null URI starts nothing.
        if (imageUri == null) {
            return;
        }
        //cropping the photo in a square
        CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
        builder.setFixAspectRatio(true);
        builder.setAspectRatio(1, 1);
        Intent intent = builder.getIntent(activity);
        if (launcher != null) {
            launcher.startForResult(intent, 203);
        }
    }

    public static void startGalleryPick(Activity activity, IntentLauncher launcher) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (launcher != null) {
            launcher.startForResult(intent, 10);
        }
    }

    public static Bitmap captureViewBitmap(View view) {

        // The cache bitmap is copied before the cache is disabled and destroyed; when the cache
        // can't be built, null is returned.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();
        if (view.getDrawingCache() == null)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Lets callers choose what starts each intent for a result; the request code tells the results
     * apart.
     */
    public interface IntentLauncher {
        void startForResult(Intent intent, int requestCode);
    }
}
