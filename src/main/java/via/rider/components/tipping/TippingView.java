/*
 * Builds the tip picker entirely in code and keeps the current pick in a few shared fields.
 * tipOptions and optionViews share indices, selectedPosition points into both (-1 for none), and
 * customTipCents holds the typed amount while the custom option is picked. A tap on an option or
 * an edit to the custom field updates that state, repaints the options through refreshOptionViews
 * and reports to the listener. A tap on the header flips the expanded state. getTipAmount,
 * shouldConfirmTip and confirmTip read the same state when the tip is paid.
 */
package via.rider.components.tipping;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import dc.micro_transit.R;

import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.TipOption;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.listeners.TipPickerListener;

/**
 * The tip picker: a header (driver photo, title, expand arrow), a row of tip options, a field for
 * a custom amount when the custom option is picked, and an opt-out box when tipping is optional.
 * Picks and the opening or closing of the options go to the {@link TipPickerListener}.
 */
public class TippingView extends LinearLayout {

    private final CircleImageView driverImage;
    private final CustomTextView headerText;
    private final ImageView expandIcon;
    private final CustomTextView subHeaderText;
    private final CustomTextView tipAmountText;
    private final LinearLayout optionsContainer;
    private final EditText customAmountInput;
    private final CheckBox optOutCheckBox;
    private final ProgressBar progressBar;
    private final CustomTextView errorText;

    /**
     * Once setTippingOptions has run, this has the same length and order as optionViews, so one
     * position indexes both lists.
     */
    private final List<TipOption> tipOptions = new ArrayList<>();
    private final List<CustomTextView> optionViews = new ArrayList<>();
    private TipPickerListener tippingListener;
    private Activity parentActivity;
    private RideSupplier rideSupplier;
    /**
     * Prefix for the custom amount in the confirm message; never null, because setTippingCurrency
     * turns null into an empty text.
     */
    private String currency = "";
    /**
     * -1 means no option is picked; every method checks for it before it indexes tipOptions.
     */
    private int selectedPosition = -1;
    @Nullable
    private Integer customTipCents;
    @Nullable
    private String tipAmount;
    /**
     * Starts true because the options row is added visible in the constructor.
     */
    private boolean expanded = true;
    private boolean progressBarEnabled;
    private int currencyColor;

    public TippingView(Context context) {
        this(context, null);
    }

    public TippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Eight density pixels of padding on each side; the same value is reused as the header
        // title's side padding.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        currencyColor = ContextCompat.getColor(context, android.R.color.black);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        driverImage = new CircleImageView(context);
        driverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        driverImage.setImageResource(R.drawable.default_driver_icon);
        header.addView(driverImage, new LayoutParams(dp(40), dp(40)));
        headerText = new CustomTextView(context);
        headerText.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the title all header space that the image, amount and
        // arrow leave free.
        header.addView(headerText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        tipAmountText = new CustomTextView(context);
        tipAmountText.setVisibility(GONE);
        header.addView(tipAmountText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandIcon = new ImageView(context);
        expandIcon.setImageResource(R.drawable.ic_expand_tipping);
        header.addView(expandIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap anywhere in the header shows or hides the options; setExpanded reports the change.
        header.setOnClickListener(v -> {
            if (expanded) {
                hideTippingOptions();
            } else {
                expandTipping();
            }
        });
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subHeaderText = new CustomTextView(context);
        subHeaderText.setVisibility(GONE);
        addView(subHeaderText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        optionsContainer = new LinearLayout(context);
        optionsContainer.setOrientation(HORIZONTAL);
        addView(optionsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        customAmountInput = new EditText(context);
        // The decimal flag lets the rider type cents, such as 2.50.
        customAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        customAmountInput.setHint(R.string.tipping_custom_amount_hint);
        customAmountInput.setVisibility(GONE);
        // Fires on every edit, including the setText(null) calls that clear the field.
        // onCustomAmountChanged ignores those calls because the custom option is no longer picked
        // by then.
        customAmountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onCustomAmountChanged(s.toString());
            }
        });
        addView(customAmountInput, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        optOutCheckBox = new CheckBox(context);
        optOutCheckBox.setText(R.string.tipping_opt_out);
        optOutCheckBox.setVisibility(GONE);
        addView(optOutCheckBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shown only while progressBarEnabled is set and after a flat option is picked;
        // setTipAmount and showError hide it again.
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        errorText = new CustomTextView(context);
        errorText.setVisibility(GONE);
        addView(errorText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts density pixels to pixels for the current screen, truncating the fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setTippingListener(TipPickerListener listener) {
        this.tippingListener = listener;
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setProgressBarEnabled(boolean enabled) {
        this.progressBarEnabled = enabled;
        // Turning progress off also hides a spinner that is already showing. Turning it on shows
        // nothing until the next pick.
        if (!enabled) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * @param currencyColor colour (ARGB) of the amounts in the options
     */
    public void setTippingStyle(int currencyColor, boolean progressBarEnabled) {
        this.currencyColor = currencyColor;
        setProgressBarEnabled(progressBarEnabled);
        // Repaints the picked option in the new colour.
        refreshOptionViews();
    }

    public void setTippingCurrency(String currency) {
        this.currency = currency != null ? currency : "";
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setHeaderTextColor(@ColorRes int colorRes) {
        headerText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setSubHeaderText(String text) {
        subHeaderText.setText(text);
        subHeaderText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setExpandIcon(@DrawableRes int iconRes) {
        expandIcon.setImageResource(iconRes);
    }

    public void setDriverImageVisibility(int visibility) {
        driverImage.setVisibility(visibility);
    }

    public void loadDriverImage(String url) {
        Glide.with(getContext()).load(url).placeholder(R.drawable.default_driver_icon).into(driverImage);
    }

    /**
     * The tip amount already given for this ride, shown in the header.
     */
    public void setTipAmount(String amount) {
        this.tipAmount = amount;
        progressBar.setVisibility(GONE);
        tipAmountText.setText(amount);
        tipAmountText.setVisibility(TextUtils.isEmpty(amount) ? GONE : VISIBLE);
    }

    /**
     * The amount of the current pick as a plain decimal ("0.80", read as a number when the tip is
     * paid): the set tip amount, else the custom amount or the picked option's flat amount.
     */
    @Nullable
    public String getTipAmount() {
        // Example: after setTipAmount("3.00") this returns "3.00", whatever option is picked.
        if (!TextUtils.isEmpty(tipAmount)) {
            return tipAmount;
        }
        // Non-null only while the custom option is picked, because picking any other option clears
        // it.
        if (customTipCents != null) {
            return formatCents(customTipCents);
        }
        // Returns null when nothing is picked or when the picked option has no flat amount.
        Integer cents = selectedPosition >= 0 ? tipOptions.get(selectedPosition).getFlatTipAmountCents() : null;
        return cents != null ? formatCents(cents) : null;
    }

    public void setTippingOptions(List<TipOption> options) {
        // New options drop the old pick and custom amount because old positions may no longer
        // match; the preset tipAmount is kept.
        tipOptions.clear();
        if (options != null) {
            tipOptions.addAll(options);
        }
        selectedPosition = -1;
        customTipCents = null;
        optionsContainer.removeAllViews();
        optionViews.clear();
        for (int i = 0; i < tipOptions.size(); i++) {
            final int position = i;
            CustomTextView optionView = new CustomTextView(getContext());
            optionView.setGravity(Gravity.CENTER);
            optionView.setPadding(dp(4), dp(8), dp(4), dp(8));
            optionView.setText(tipOptions.get(i).getTitle());
            optionView.setOnClickListener(v -> onOptionPicked(position));
            // Equal weights split the row evenly between the options.
            optionsContainer.addView(optionView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            optionViews.add(optionView);
        }
        // The opt-out box appears only when some option is a flat zero tip.
        optOutCheckBox.setVisibility(isTipOptional() ? VISIBLE : GONE);
        refreshOptionViews();
    }

    private void onOptionPicked(int position) {
        // The state is updated before the listener is called, so getters already reflect the new
        // pick.
        setSelectedItemPosition(position);
        TipOption option = tipOptions.get(position);
        if (progressBarEnabled && !option.isCustom()) {
            // the pick is sent at once; the progress shows until the new amount or an error comes
            progressBar.setVisibility(VISIBLE);
        }
        if (tippingListener != null) {
            // A flat option is reported by its position. The custom option is reported by its
            // cents, which may still hold an earlier typed amount or be null until the rider
            // types.
            tippingListener.onTipChanged(option.isCustom() ? null : position, option.isCustom() ? customTipCents : null, option);
        }
    }

    private void onCustomAmountChanged(String text) {
        // Edits count only while the custom option is picked, which also skips the field clears
        // done by clearSelection and setSelectedItemPosition.
        if (selectedPosition < 0 || !tipOptions.get(selectedPosition).isCustom()) {
            return;
        }
        try {
            // Example: "2.5" parses to 2.5, times 100 gives 250 cents; an empty field gives null.
            customTipCents = TextUtils.isEmpty(text) ? null : Math.round(Float.parseFloat(text) * 100);
        } catch (NumberFormatException e) {
            // Text that can't be parsed, such as a lone ".", leaves no custom amount.
            customTipCents = null;
        }
        if (tippingListener != null) {
            // Each accepted edit is reported, so the listener hears every keystroke.
            tippingListener.onTipChanged(null, customTipCents, tipOptions.get(selectedPosition));
        }
    }

    private void refreshOptionViews() {
        for (int i = 0; i < optionViews.size(); i++) {
            CustomTextView view = optionViews.get(i);
            boolean selected = i == selectedPosition;
            view.setSelected(selected);
            // Only the picked option gets the style colour; the other options are dark gray.
            view.setTextColor(selected ? currencyColor : ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        }
        boolean custom = selectedPosition >= 0 && tipOptions.get(selectedPosition).isCustom();
        // The custom field shows only while the custom option is picked and the options are
        // expanded.
        customAmountInput.setVisibility(custom && expanded ? VISIBLE : GONE);
    }

    public void setSelectedItemPosition(int position) {
        // Any position out of range, including -1 from selectTipOption(null), clears the pick
        // instead.
        if (position < 0 || position >= tipOptions.size()) {
            clearSelection();
            return;
        }
        selectedPosition = position;
        // A custom pick keeps its typed amount; any other pick empties both the field and the
        // amount.
        if (!tipOptions.get(position).isCustom()) {
            customTipCents = null;
            customAmountInput.setText(null);
        }
        // A new pick hides the error from the previous attempt.
        errorText.setVisibility(GONE);
        refreshOptionViews();
    }

    public void selectTipOption(Integer position) {
        setSelectedItemPosition(position != null ? position : -1);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
        customTipCents = null;
        customAmountInput.setText(null);
        refreshOptionViews();
    }

    @Nullable
    public String getSelectedTippingText() {
        return selectedPosition >= 0 ? tipOptions.get(selectedPosition).getTitle() : null;
    }

    /**
     * The custom tip in cents while the custom option is picked, else null.
     */
    @Nullable
    public Integer getCustomTipCents() {
        // Returns null unless the custom option is the current pick.
        return selectedPosition >= 0 && tipOptions.get(selectedPosition).isCustom() ? customTipCents : null;
    }

    private boolean isNoTipOption(TipOption option) {
        // The no-tip choice is a non-custom option whose flat amount is exactly zero; an option
        // with a null flat amount does not count.
        return !option.isCustom() && option.getFlatTipAmountCents() != null && option.getFlatTipAmountCents() == 0;
    }

    /**
     * Whether the options include a "no tip" choice.
     */
    public boolean isTipOptional() {
        for (TipOption option : tipOptions) {
            if (isNoTipOption(option)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether nothing, or the "no tip" choice, is picked.
     */
    public boolean isNoTipPreselected() {
        // Also true when nothing is picked, so a fresh view counts as no tip.
        return selectedPosition < 0 || isNoTipOption(tipOptions.get(selectedPosition));
    }

    public boolean isOptOutEnabled() {
        // Follows the visibility that setTippingOptions sets, so it matches isTipOptional for the
        // last options given.
        return optOutCheckBox.getVisibility() == VISIBLE;
    }

    public boolean isOptOutChecked() {
        return optOutCheckBox.isChecked();
    }

    /**
     * A tip of money (a listed amount above zero or a custom amount) asks the rider to confirm.
     */
    public boolean shouldConfirmTip() {
        // With nothing picked there is nothing to confirm.
        if (selectedPosition < 0) {
            return false;
        }
        TipOption option = tipOptions.get(selectedPosition);
        // A custom pick asks only when the amount is above zero, so an empty field or a zero skips
        // the dialog.
        if (option.isCustom()) {
            return customTipCents != null && customTipCents > 0;
        }
        // Any other option asks unless it is the flat zero choice; options with no flat amount
        // also ask.
        return !isNoTipOption(option);
    }

    /**
     * Asks the rider to confirm the picked tip; the callback gets true on yes, false on no or
     * cancel. Without a parent activity the tip counts as confirmed.
     */
    public void confirmTip(@NonNull ActionCallback<Boolean> callback) {
        // With no activity, or one that is finishing, no dialog can show, so the callback gets
        // true at once.
        if (parentActivity == null || parentActivity.isFinishing()) {
            callback.call(true);
            return;
        }
        // The message shows the currency-prefixed amount for a custom tip and the option title
        // otherwise. Cancelling with back or a tap outside reports false, the same as no.
        new AlertDialog.Builder(parentActivity)
                .setMessage(getContext().getString(R.string.tipping_confirm_message,
                        customTipCents != null ? currency + getTipAmount() : getSelectedTippingText()))
                .setPositiveButton(R.string.yes, (dialog, which) -> callback.call(true))
                .setNegativeButton(R.string.no, (dialog, which) -> callback.call(false))
                .setOnCancelListener(dialog -> callback.call(false))
                .show();
    }

    public void showError(APIError error) {
        progressBar.setVisibility(GONE);
        // A null error, or one with an empty message, leaves the error text hidden.
        errorText.setText(error != null ? error.getMessage() : null);
        errorText.setVisibility(error != null && !TextUtils.isEmpty(error.getMessage()) ? VISIBLE : GONE);
    }

    public void showTipping() {
        setVisibility(VISIBLE);
    }

    public void hideTipping() {
        setVisibility(GONE);
    }

    public void expandTipping() {
        setExpanded(true);
    }

    public void hideTippingOptions() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        // Calls that change nothing return here, so the listener hears only real changes.
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        optionsContainer.setVisibility(expanded ? VISIBLE : GONE);
        // The arrow turns 180 degrees while the options are expanded.
        expandIcon.setRotation(expanded ? 180f : 0f);
        // Hides or restores the custom field together with the options.
        refreshOptionViews();
        if (tippingListener != null) {
            tippingListener.onTippingExpanded(expanded);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOpen() {
        // Open means visible and expanded; a hidden view whose options are expanded is not open.
        return getVisibility() == VISIBLE && expanded;
    }

    public void setTippingOptionsAlpha(float alpha) {
        optionsContainer.setAlpha(alpha);
    }

    private String formatCents(int cents) {
        // The US locale keeps a dot as the decimal separator on every device; 1250 cents gives
        // "12.50" and 5 cents gives "0.05".
        return String.format(java.util.Locale.US, "%d.%02d", cents / 100, cents % 100);
    }
}
