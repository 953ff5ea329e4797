/*
 * Lets a screen's avatar view take a profile photo from the camera or the gallery, crop it and
 * show it, and on ProfileActivity store or delete its path under the user's id. A tap asks for
 * storage and camera permission; then showPhotoOptions offers take, choose or delete. The chosen
 * intent goes out through startIntentListener, and onActivityResult passes a picked or captured
 * image to the crop screen and the crop result to displaySelectedPhoto. selectedImageUri holds the
 * pending choice and shownImageUri the one on screen, so a cancelled step can fall back.
 * setupAvatar looks up the avatar view, so it has to run once the layout holding ivAvatar is set.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.forter.mobile.fortersdk.models.TrackType;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.analytics.signup.AddProfilePicClickEvent;
import via.rider.components.CircleImageView;
import via.rider.components.PermissionDialog;
import via.rider.components.ClickListener;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.model.LabeledId;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.PhotoIntentUtils;
import via.rider.util.SessionLogoutUtils;

/**
 * Base activity containing an Avatar view that the user can select a photo from.
 * Implementers must provide the value of {@link #getScreenName()} and handle {@link
 * #setPhotoSelected(boolean)} to update their views.
 */
public abstract class AvatarPickerActivity extends CredentialHintActivity {
    private static final ViaLogger logger = ViaLogger
            .getLogger(AvatarPickerActivity.class);

    /**
     * Null until setupAvatar runs; removePhoto and displaySelectedPhoto draw into it.
     */
    protected CircleImageView avatarView;

    /**
     * The image in the current pick flow. It is set to the camera target before capture, to the
     * gallery result, and then to the cropped file; it is null when nothing is chosen.
     */
    protected Uri selectedImageUri;
    // The selection the avatar shows, which a cancelled or failed pick goes back to.
    private Uri shownImageUri;
    /**
     * Gets permission results from onRequestPermissionsResult, so the callback given in
     * photoClickListener can run.
     */
    protected PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The last settings prompt, kept so that a repeated denial does not open a second prompt while
     * one is still showing.
     */
    private PermissionDialog permissionDialog;

    /**
     * Labels handed to the options dialog, reloaded on each showPhotoOptions call.
     */
    private String[] photoOptions;
    /**
     * Whether an avatar photo exists; it picks "update" over "add" in logging and the delete list
     * over the create list.
     */
    private boolean hasPhoto;
    private UserPhotoRepository photoRepository;

    /**
     * Does nothing when there is no selection, for example after a gallery result without a data
     * URI.
     */
    private void startCrop() {
        if (selectedImageUri == null) {
            return;
        }
        PhotoIntentUtils.startImageCrop(this, selectedImageUri, startIntentListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the create list; showPhotoOptions swaps it for the delete list once a photo
        // exists.
        photoOptions = getResources().getStringArray(R.array.photo_options_create);
        photoRepository = new UserPhotoRepository(this);
    }

    /**
     * Clears both URIs, so a later cancelled pick falls back to no photo instead of the deleted
     * one. Only ProfileActivity with credentials removes the stored path; other screens only reset
     * the view.
     */
    private void removePhoto() {
        selectedImageUri = null;
        shownImageUri = null;
        //Delete photo from storage
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            long id = (credentialsRepository.getCredentials().get()).getId();
            photoRepository.deletePhoto(id);
        }

        avatarView.setImageResource(R.drawable.ic_user_photo);
        setPhotoSelected(false);
    }

    /**
     * Resolves the selection to a file path and returns without change when that path is empty.
     * The action is logged before hasPhoto is set: a first photo logs "add", and any later one
     * logs "update".
     */
    public void displaySelectedPhoto() {
        String imagePath = PhotoIntentUtils.getFilePathFromUri(this, selectedImageUri);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        logPhotoAction(hasPhoto ? "update" : "add");

        //Saving photo
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            // Keyed by the user id, so setupAvatar can reload this path on the next visit.
            LabeledId labeledId = new LabeledId((credentialsRepository.getCredentials().get()).getId(), imagePath);
            photoRepository.add(labeledId);
        }

        DrawableRequestBuilder drawableRequestBuilder = Glide
                .with(ViaRiderApplication.getInstance())
                .load(imagePath);
        // RESULT caches the transformed image on disk; the placeholder shows while loading, and
        // the same drawable shows if the load fails.
        drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        drawableRequestBuilder.placeholder(R.drawable.ic_add_user_logo);
        drawableRequestBuilder.error(R.drawable.ic_add_user_logo);
        drawableRequestBuilder.centerCrop();
        drawableRequestBuilder.dontAnimate();
        drawableRequestBuilder.into(avatarView);

        setPhotoSelected(true);
        hasPhoto = true;
        // Recorded only after a path resolved, so a cancelled later step falls back to this image.
        shownImageUri = selectedImageUri;
    }

    /**
     * Recomputes hasPhoto before showing the dialog. Without credentials the id stays
     * Long.MIN_VALUE. hasPhoto is true for ProfileActivity with a stored non-empty path, or on any
     * screen with a pending selection. Example: a signup screen whose user already cropped an
     * image gets the delete list.
     */
    protected void showPhotoOptions() {
        LabeledId labeledId;
        long id = Long.MIN_VALUE;
        Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
        if (credentialsOptional.isPresent()) {
            id = credentialsOptional.get().getId();
        }
        labeledId = photoRepository.getUserPhotoById(id);

        hasPhoto = ((this instanceof ProfileActivity && labeledId != null && !TextUtils.isEmpty(labeledId.getLabel()))
                || (selectedImageUri != null));

        if (hasPhoto) {
            photoOptions = getResources().getStringArray(R.array.photo_options_delete);
        } else {
            photoOptions = getResources().getStringArray(R.array.photo_options_create);
        }

        DialogUtils.showPhotoOptions(this, new PhotoOptionsDialog.PhotoOptionsListener() {
            @Override
            public void onTakeNewPhoto() {
                // The returned URI is kept so that request 11 crops the file the camera wrote.
                selectedImageUri = PhotoIntentUtils.startCameraCapture(AvatarPickerActivity.this, selectedImageUri, startIntentListener);
            }

            @Override
            public void onChooseExisting() {
                PhotoIntentUtils.startGalleryPick(AvatarPickerActivity.this, startIntentListener);
            }

            @Override
            public void onDeletePhoto() {
                removePhoto();
                logPhotoAction("remove");
            }
        }, photoOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result goes back to the selection the avatar shows. Only a crop
        // error is passed on to handleCropResult.
        if (resultCode != Activity.RESULT_OK && !(requestCode == 203 && resultCode == 204)) {
            // For example, if the camera is cancelled after onTakeNewPhoto set the capture target,
            // this puts back the shown photo's URI, or null when none is shown.
            selectedImageUri = shownImageUri;
            return;
        }

        // Request codes not listed here are ignored.
        switch (requestCode) {
            // image picked from the gallery
            case 10:
                // A gallery result with no data leaves the selection as it was, and no crop
                // starts.
                if (data != null && data.getData() != null) {
                    selectedImageUri = data.getData();
                    startCrop();
                }
                break;

            // photo taken with the camera
            case 11:
                // The camera writes to the URI set in onTakeNewPhoto, so no data from the intent
                // is needed.
                startCrop();
                break;

            // result of the crop screen
            case 203:
                handleCropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a selection exists; setupAvatar reads the same "selected_image" key
        // back.
        if (selectedImageUri != null) {
            outState.putString("selected_image", selectedImageUri.toString());
        }
    }

    /**
     * Empty by default; subclasses override it to update their views.
     */
    protected void setPhotoSelected(boolean isSelected) {
    }

    /**
     * Dims the view to half alpha and consumes every touch, because the listener returns true, so
     * the view's own click handling never runs. The alert shows once per gesture, on finger up.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void trackTouchAction(View view, final String accessor) {
        view.setAlpha(AppConstants.halfScale);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                DialogUtils.showAlert(this, accessor);
            }
            return true;
        });
    }

    /**
     * Without credentials, ProfileActivity logs the user out. A saved instance selection wins over
     * the stored photo. Restoring goes through displaySelectedPhoto, so it also logs an action
     * and, on ProfileActivity, saves the path again.
     */
    protected void setupAvatar(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(photoClickListener);

        LabeledId labeledId;
        long id = Long.MIN_VALUE;
        Optional<Credentials> optionalCredentials =
                credentialsRepository.getCredentials();
        if (optionalCredentials.isPresent()) {
            id = (optionalCredentials.get()).getId();
        } else if (this instanceof ProfileActivity) {
            SessionLogoutUtils.logout(this);
        }

        String imagePath;
        if (savedInstanceState != null && savedInstanceState.getString("selected_image") != null) {
            imagePath = savedInstanceState.getString("selected_image");
            if (imagePath != null) {
                selectedImageUri = Uri.parse(imagePath);
                displaySelectedPhoto();
            }
        } else {
            // Only ProfileActivity with a real user id loads the stored photo.
            if ((id != Long.MIN_VALUE) && this instanceof ProfileActivity) {

                labeledId = photoRepository.getUserPhotoById(id);
                if (labeledId != null && !TextUtils.isEmpty(labeledId.getLabel())) {
                    imagePath = labeledId.getLabel();

                    DrawableRequestBuilder drawableRequestBuilder = Glide
                            .with(ViaRiderApplication.getInstance())
                            .load(imagePath);
                    drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    drawableRequestBuilder.placeholder(R.drawable.ic_add_user_logo);
                    drawableRequestBuilder.centerCrop();
                    drawableRequestBuilder.dontAnimate();
                    // Both callbacks return false, so Glide still handles setting the image or the
                    // failure itself. Only a successful load marks the avatar and the screen as
                    // having a photo.
                    drawableRequestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            logger.debug("APPIUM_TEST, set selected");
                            avatarView.setSelected(true);
                            setPhotoSelected(true);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
                    drawableRequestBuilder.into(avatarView);
                }
            }
        }
    }

    /**
     * The action is "add", "update" or "remove", and the screen comes from getScreenName.
     */
    private void logPhotoAction(@NonNull final String action) {
        EventsLogger.logCustomProperty("setup_rider_image", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("screen", getScreenName());
                put("action", action);
            }
        });
    }

    /**
     * On OK the cropped file becomes the selection, and error 204 shows the library's message.
     * displaySelectedPhoto runs either way, so after a crop error the uncropped selection is
     * displayed if its path resolves.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            selectedImageUri = result.getUri();
        } else if (resultCode == 204) {
            Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }

        displaySelectedPhoto();
    }

    /**
     * Sets activityStarted before launching and puts the previous value back if no activity can
     * handle the intent, so the flag reflects only launches that happened.
     */
    private PhotoIntentUtils.IntentLauncher startIntentListener = (intent, requestCode) -> {
        boolean activityStartedCurrentValue = activityStarted;
        activityStarted = true;
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exception) {
            activityStarted = activityStartedCurrentValue;
            logger.debug("No Activity found to handle Intent");
        }
    };

    /**
     * Asks for storage and camera together. If they are granted, the options dialog opens. If they
     * are denied, a prompt to open app settings appears, but only while at least one of the two is
     * still reported as not permanently denied and no earlier prompt is showing.
     */
    protected ClickListener photoClickListener = new ClickListener() {
        @Override
        public void onClicked(View v) {
            logger.info("onPhotoClick");
            RiderAnalytics.trackEvent(new AddProfilePicClickEvent());
            permissionHelper.
                    requestPermissionsWithCallback(AvatarPickerActivity.this, 10, granted -> {
                                if (granted) {
                                    AnalyticsTracker.trackEvent(TrackType.TAP, "UPDATE_PHOTO");
                                    showPhotoOptions();
                                } else if ((permissionHelper.isNotPermanentlyDenied(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) ||
                                        permissionHelper.isNotPermanentlyDenied(new String[]{"android.permission.CAMERA"})) &&
                                                (permissionDialog == null || permissionDialog != null &&
                                                        !permissionDialog.isShowing())) {
                                    permissionDialog = PermissionHelper.
                                            askToOpenSettings(
                                                    AvatarPickerActivity.this,
                                                    getString(R.string.permission_photo_prompt),
                                                    openSettings -> {
                                                        logger.debug("Permissions: open permissions settings = " + openSettings);
                                                        if (openSettings) {
                                                            PermissionHelper.openAppSettings(AvatarPickerActivity.this);
                                                        }
                                                    });
                                }
                            },
                            PermissionHelper.concatPermissions(PermissionHelper.StoragePermissions, PermissionHelper.cameraPermissions));
        }
    };

    /**
     * Supplies the "screen" attribute of photo action events.
     */
    protected abstract String getScreenName();
}
