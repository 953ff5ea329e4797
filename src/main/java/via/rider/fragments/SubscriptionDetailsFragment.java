/*
 * Shows one subscription item and forwards its purchase and terms clicks to the hosting activity,
 * which must implement SubscriptionDetailsListener. The data and the view can arrive in either
 * order: setItem, setPurchaseEnabled and onViewCreated all call bindItem. bindItem fills the views
 * when an item is present and otherwise shows a progress layout. Each setItem also logs an
 * impression with the given event info, which the purchase click event reuses.
 */
package via.rider.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.Map;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.frontend.response.ExtendedSubscriptionResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.SubscriptionDetailsListener;
import via.rider.util.ImageLoader;

public class SubscriptionDetailsFragment extends Fragment {

    private final ViaLogger logger = ViaLogger.getLogger(SubscriptionDetailsFragment.class);
    private SubscriptionDetailsListener listener;
    private ExtendedSubscriptionResponse item;
    private Map<String, String> eventInfo;
    private ImageView imageView;
    private CustomTextView titleView;
    private CustomTextView priceView;
    private CustomTextView taxView;
    private SizeAdjustingTextView subHeaderView;
    private CustomTextView mainDetailsView;
    private CustomTextView secondaryDetailsView;
    private CustomTextView termsView;
    private CustomButton purchaseButton;
    private View progressLayout;
    private View dividerView;
    /**
     * Defaults to true, so the button is enabled unless setPurchaseEnabled(false) was called;
     * every bindItem reapplies it.
     */
    private boolean purchaseEnabled = true;

    /**
     * Accepts the item's color with or without a leading '#': "FF8800" becomes "#FF8800". A parse
     * failure, including a null color that makes startsWith throw, is caught and logged, which
     * leaves white. White, whether parsed or defaulted, is then replaced by R.color.colorPrimary,
     * so an item colored "#FFFFFF" shows the primary color.
     */
    private int parseItemColor() {
        int itemColor = Color.WHITE;

        try {
            String colorString = item.getColor();
            if (!colorString.startsWith("#")) {
                colorString = "#" + colorString;
            }

            itemColor = Color.parseColor(colorString);
        } catch (Exception ex) {
            logger.warning(String.format("Can't parse %1$s as a color", item.getColor()));
        }

        if (itemColor == Color.WHITE) {
            itemColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }
        return itemColor;
    }

    private void logImpression() {
        EventsLogger.logCustomProperty("viapass_item_impression", MParticle.EventType.Other, eventInfo);
    }

    private void logPurchaseClick() {
        EventsLogger.logCustomProperty("viapass_purchase_click", MParticle.EventType.Transaction, eventInfo);
    }

    /**
     * Can run repeatedly: each field sets both its text and its visibility, so rebinding with
     * another item hides fields that are now empty.
     */
    private void bindItem() {
        if (isAdded() && item != null) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                loadImage(item.getImageUrl(), imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getHeader())) {
                titleView.setText(item.getHeader());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getPrice())) {
                priceView.setText(item.getPrice());
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }

            // The tax note appears only when the price excludes tax.
            if (item.isIncludeTax()) {
                taxView.setVisibility(View.GONE);
            } else {
                taxView.setVisibility(View.VISIBLE);
            }

            // parseItemColor is evaluated on each call here, so a bind parses the color up to
            // three times; the check fails only if the primary color itself resolves to white.
            if (parseItemColor() != Color.WHITE) {
                priceView.setTextColor(parseItemColor());
                taxView.setTextColor(parseItemColor());
            }

            purchaseButton.setOnClickListener(this::onPurchaseClick);
            purchaseButton.setEnabled(purchaseEnabled);

            if (!TextUtils.isEmpty(item.getSubHeader())) {
                subHeaderView.setText(item.getSubHeader());
                subHeaderView.setVisibility(View.VISIBLE);
            } else {
                subHeaderView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getMainDetails())) {
                mainDetailsView.setText(item.getMainDetails());
                mainDetailsView.setVisibility(View.VISIBLE);
            } else {
                mainDetailsView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getSecondaryDetails())) {
                secondaryDetailsView.setText(item.getSecondaryDetails());
                secondaryDetailsView.setVisibility(View.VISIBLE);
            } else {
                secondaryDetailsView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getTermsStr())) {
                termsView.setText(item.getTermsStr());
                termsView.setVisibility(View.VISIBLE);
                // The divider is shown and hidden together with the terms text.
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                termsView.setVisibility(View.GONE);
            }

            // Attached even while the terms view is hidden.
            termsView.setOnClickListener(this::onTermsClick);

            //data was injected
            progressLayout.setVisibility(View.GONE);
        } else {
            // No item yet, or none after clearItem: show the loading overlay, but only while the
            // fragment is added.
            if (isAdded()) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only drops the reference; the views keep the old content until the next bindItem call.
     */
    public void clearItem() {
        this.item = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SubscriptionDetailsListener makes this cast throw
        // ClassCastException during attach.
        listener = (SubscriptionDetailsListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.ivSubscriptionPhoto);
        titleView = view.findViewById(R.id.tvSubscriptionOptionExplanation);
        priceView = view.findViewById(R.id.tvPrice);
        taxView = view.findViewById(R.id.tvTaxIncluded);
        subHeaderView = view.findViewById(R.id.tvSubHeader);
        mainDetailsView = view.findViewById(R.id.tvMainDetails);
        secondaryDetailsView = view.findViewById(R.id.tvSecondaryDetails);
        termsView = view.findViewById(R.id.btnTermsOfService);
        purchaseButton = view.findViewById(R.id.btnPurchase);
        progressLayout = view.findViewById(R.id.progress_layout);
        dividerView = view.findViewById(R.id.divider);

        // Binds an item set before the view existed; with none, it shows the progress layout.
        bindItem();
    }

    public void setItem(ExtendedSubscriptionResponse item, Map<String, String> eventInfo) {
        this.item = item;
        this.eventInfo = eventInfo;
        // Logged before binding, so each setItem records an impression even when the fragment is
        // not added.
        logImpression();
        bindItem();
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
        bindItem();
    }

    private void onTermsClick(View view) {
        EventsLogger.logCustomEvent("viapass_item_terms_link_click");
        // Passes both the terms link and its label text to the host.
        listener.openTermsOfService(item.getTermsLink(), item.getTermsStr());
    }

    private void onPurchaseClick(View view) {
        logPurchaseClick();
        listener.purchaseSubscription(item.getId());
    }

    /**
     * Makes the view visible before the request, which undoes a GONE left by an earlier failure.
     * On success it releases the postponed enter transition and shows the drawable's current frame
     * via getCurrent; on error it hides the image.
     */
    private void loadImage(@Nullable String imageUrl, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.load(imageUrl, imageView, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onSuccess(Drawable result) {
                startPostponedEnterTransition();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(result.getCurrent());
            }

            @Override
            public void onError(Exception e) {
                imageView.setVisibility(View.GONE);
            }
        });
    }
}
