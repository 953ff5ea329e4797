package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.map.ExpenseCodeMandatoryView;

/**
 * The expense code a business rider attaches to a booking: shows the entry panel, keeps the code
 * (and comment) entered or preselected from the last ride. Here the code is optional.
 */
public class ExpenseCodeController {

    protected final ExpenseCodeMandatoryView view;
    /**
     * Kept apart from the view's visibility: collapse folds the panel while it stays shown.
     */
    private boolean expanded;

    public ExpenseCodeController(@NonNull ExpenseCodeMandatoryView view) {
        this.view = view;
    }

    /**
     * Whether a booking needs a code before it can be sent.
     */
    public boolean isExpenseCodeRequired() {
        // The base class never requires a code; ExpenseCodeMandatoryController decides from the
        // proposals.
        return false;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        expanded = true;
    }

    public boolean isShown() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        view.setVisibility(View.GONE);
        expanded = false;
    }

    public boolean isExpanded() {
        // A view made invisible elsewhere never counts as expanded, whatever the flag says.
        return isShown() && expanded;
    }

    /**
     * Folds the entry panel away, keeping what was entered.
     */
    public void collapse() {
        expanded = false;
    }

    public boolean hasSelection() {
        // Only null means no selection here, so an empty code counts as one.
        return getExpenseCode() != null;
    }

    @Nullable
    public String getExpenseCode() {
        return view.getExpenseCode();
    }

    @Nullable
    public String getExpenseCodeComment() {
        return view.getExpenseCodeComment();
    }

    /**
     * Fills in the code used last time (null leaves the field empty).
     */
    public void setPreselectedExpenseCode(@Nullable String expenseCode) {
        view.setExpenseCode(expenseCode);
    }

    /**
     * The proposals the code was entered for are gone: forget the entry.
     */
    public void clearProposals() {
        // The panel stays visible; reset also hides it.
        view.clear();
    }

    public void reset() {
        view.clear();
        hide();
    }
}
