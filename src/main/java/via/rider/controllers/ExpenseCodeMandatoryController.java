package via.rider.controllers;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.map.ExpenseCodeMandatoryView;

/**
 * The expense code panel of a business profile whose bookings must carry a code.
 */
public class ExpenseCodeMandatoryController extends ExpenseCodeController {

    private final Activity activity;

    public ExpenseCodeMandatoryController(@NonNull Activity activity, @NonNull ExpenseCodeMandatoryView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public boolean isExpenseCodeRequired() {
        return true;
    }
}
