package via.rider.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.List;
import via.rider.frontend.ride.model.SelectableItem;

/**
 * Receives the rider's rating of a ride (with the optional tip), or that the rider skipped it.
 */
public interface FeedbackListener {

    /**
     * Every value but currencyCode may be null. The tip may come as an amount, a percent or a
     * value.
     */
    void onSubmit(@Nullable Integer rating, @Nullable String comment, @Nullable List<SelectableItem> labels,
                  @Nullable Integer tipAmount, @Nullable Integer tipPercent, @Nullable String tipValue,
                  @Nullable String tipId, @NonNull String currencyCode, @Nullable Boolean optedOut);

    /**
     * The rider skipped rating the ride.
     */
    void onSkip();
}
