/*
 * Fills a selection dialog with one point of interest's details and styles its action button for
 * setting either the pickup or the drop-off. The constructor stores the entity, stop type and
 * listener, and populateViews later reads them, so they must be set before the views are filled.
 * Colors arrive as strings and fall back to the untinted resources when they can't be parsed. An
 * optional link opens in an in-app web view.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.infra.R;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.TripPointType;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.UrlUtils;

public class PoiSelectionDialog extends BaseSelectionDialog {
    private PoiEntity poi;
    private TripPointType stopType;
    private static final ViaLogger logger = ViaLogger.getLogger(PoiSelectionDialog.class);

    public PoiSelectionDialog(@NonNull Activity activity, @NonNull PoiEntity poi, @NonNull TripPointType stopType, @Nullable PoiSelectionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.poi = poi;
        this.stopType = stopType;
        this.listener = listener;
    }

    @Override
    public void populateViews() {
        iconView.setImageResource(poi.getPoiType().getPopupIconResId());

        try {
            // Color.parseColor throws for a missing or malformed color string, and the empty catch
            // then leaves the icon with its untinted resource instead of failing the whole dialog.
            iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor(poi.getMainColor())));
        } catch (Exception ignored) {}

        // The background drawable is optional per POI type. With no resource id, the background
        // view and its tint are left untouched.
        if (poi.getPoiType().getPopupIconBgResId() != null) {
            iconBackgroundView.setImageResource(poi.getPoiType().getPopupIconBgResId());
            try {
                iconBackgroundView.setImageTintList(ColorStateList.valueOf(Color.parseColor(poi.getSecondaryColor())));
            }catch (Exception ignored) {}
        }

        titleView.setText(poi.getTitle());
        descriptionView.setText(poi.getDescription());

        // The trimmed check also catches whitespace-only identifiers, so an identifier of "   "
        // hides both the identifier and the footer, the same as null or empty.
        if (!TextUtils.isEmpty(poi.getDetailedIdentifier()) && !TextUtils.isEmpty(poi.getDetailedIdentifier().trim())) {
            identifierView.setText(poi.getDetailedIdentifier());
        } else {
            identifierView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        String linkUrl = poi.getLinkUrl();
        String linkTitle = poi.getLinkTitle();
        // The link row is filled and made visible only when a URL exists. A missing title falls
        // back to showing the raw URL as the link text.
        if (!TextUtils.isEmpty(linkUrl)) {
            if (TextUtils.isEmpty(linkTitle)) {
                linkView.setText(linkUrl);
            }else {
                linkView.setText(linkTitle);
            }

            linkView.setOnClickListener(v -> {
                // The URL is validated at click time rather than when the row is shown, so an
                // invalid URL still shows a link whose tap only logs an error. The cast requires
                // the host activity to be a ViaRiderActivity.
                if (UrlUtils.isValidUrl(linkUrl)) {
                    ((ViaRiderActivity) mActivity).startSlideActivity(new ActivitySlideLauncher<ViaRiderActivity>(getContext(), GenericWebViewActivity.class) {
                        @Override
                        protected void configure(@NonNull Intent intent) {
                            intent.putExtra(GenericWebViewActivity.EXTRA_URL, linkUrl);
                            intent.putExtra(GenericWebViewActivity.EXTRA_TITLE, linkTitle);
                        }
                    });
                } else {
                    logger.error("Couldn't open link, url is invalid: " + linkUrl);
                }
            });

            linkView.setVisibility(View.VISIBLE);
        }

        // Pickup uses the primary color set and drop-off the accent set. Any other stop type
        // leaves the button text and colors as the layout defines them.
        switch (stopType) {
            case PICKUP:
                actionButton.setText(dc.micro_transit.R.string.set_pickup);
                actionButton.setBackgroundResource(dc.micro_transit.R.drawable.custom_dialog_btn_bg);
                footerView.setBackgroundColor(ContextCompat.getColor(getContext(), dc.micro_transit.R.color.colorPrimary));
                break;

            case DROPOFF:
                actionButton.setText(dc.micro_transit.R.string.set_dropoff);
                actionButton.setBackgroundResource(dc.micro_transit.R.drawable.custom_dialog_btn_accent_bg);
                footerView.setBackgroundColor(ContextCompat.getColor(getContext(), dc.micro_transit.R.color.colorAccent));
                break;
        }
    }
}
