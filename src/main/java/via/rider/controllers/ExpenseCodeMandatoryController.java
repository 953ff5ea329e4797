package via.rider.controllers;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.frontend.ride.model.LabelRequirement;

/**
 * The expense code panel of a business profile whose bookings must carry a code: the proposals'
 * answer says whether they do.
 */
public class ExpenseCodeMandatoryController extends ExpenseCodeController {

    private final Activity activity;
    /**
     * This is null until set. Null, like any value other than MANDATORY, means no code is
     * required.
     */
    private LabelRequirement expenseCodeType;

    public ExpenseCodeMandatoryController(@NonNull Activity activity, @NonNull ExpenseCodeMandatoryView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public boolean isExpenseCodeRequired() {
        return expenseCodeType == LabelRequirement.MANDATORY;
    }

    public void setExpenseCodeType(LabelRequirement expenseCodeType) {
        this.expenseCodeType = expenseCodeType;
    }
}
