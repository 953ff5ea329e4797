/*
 * Vertical panel of a title, a single-line expense code field and a comment field. It starts
 * hidden, so whoever uses it must make it visible. The getters turn an empty field into null.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import via.rider.components.CustomTextView;

/**
 * Panel above the booking buttons asking a business rider for the expense code (and an optional
 * comment) that a booking on the business profile requires.
 */
public class ExpenseCodeMandatoryView extends LinearLayout {

    private final CustomTextView titleView;
    private final EditText codeInput;
    private final EditText commentInput;

    public ExpenseCodeMandatoryView(Context context) {
        this(context, null);
    }

    public ExpenseCodeMandatoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new CustomTextView(context);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        codeInput = new EditText(context);
        // Keeps the code on one line; no such limit is set on the comment field here.
        codeInput.setSingleLine(true);
        addView(codeInput, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        commentInput = new EditText(context);
        addView(commentInput, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Null when the field is empty, otherwise the trimmed text. The length is checked before
     * trimming, so input of only spaces gives an empty string rather than null.
     */
    @Nullable
    public String getExpenseCode() {
        Editable text = codeInput.getText();
        return text == null || text.length() == 0 ? null : text.toString().trim();
    }

    /**
     * Replaces only the code; the comment field keeps what it holds.
     */
    public void setExpenseCode(@Nullable String code) {
        codeInput.setText(code);
    }

    @Nullable
    public String getExpenseCodeComment() {
        Editable text = commentInput.getText();
        return text == null || text.length() == 0 ? null : text.toString().trim();
    }

    /**
     * Empties both fields, after which both getters return null.
     */
    public void clear() {
        codeInput.setText(null);
        commentInput.setText(null);
    }
}
