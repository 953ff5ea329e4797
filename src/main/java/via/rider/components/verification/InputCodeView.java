/*
 * Lays out a horizontal row of single-character boxes and acts as the listener each box reports
 * to. It moves focus between boxes by index and forwards pasted overflow to the next box. After
 * any change it rebuilds the code from all boxes and passes it to a CodeEnteredListener, with a
 * flag telling whether every box is filled. The box count comes from an XML attribute or from
 * setCodeLength, which rebuilds the row.
 */
package via.rider.components.verification;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.ViaStyleables;
import via.rider.infra.logging.ViaLogger;

public class InputCodeView extends LinearLayout implements CodeCharacterView.CodeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(InputCodeView.class);

    /**
     * Number of boxes; it is 4 unless the layout attribute or setCodeLength changes it.
     */
    private int codeLength = 4;

    private CodeEnteredListener codeEnteredListener;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public InputCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ViaStyleables.InputCodeView);

            // Read with getInt, so the attribute value is taken as the length as it stands,
            // and the default of 4 is kept when the attribute is absent.
            codeLength = a.getInt(0, codeLength);
            logger.debug("SMSVerification: code length = " + codeLength);

            // A TypedArray must be recycled once its values have been read.
            a.recycle();
        }

        initViews(context);
    }

    public void clearCode() {
        resetCode(false);
    }

    public void focusFirstCharacter() {
        focusCharacterAt(0, true);
    }

    /**
     * Joins each box's text in order, and empty boxes add nothing. Example: "1", "", "3", "" gives
     * "13" with length 2. The first codeLength children must be character boxes.
     */
    public String getCode() {
        StringBuilder code = new StringBuilder();
        code.append("");
        for (int i = 0; i < codeLength; i++) {
            CodeCharacterView codeChar = (CodeCharacterView) getChildAt(i);
            code.append(codeChar.getCharacter());
        }
        return code.toString();
    }

    public void resetCode(boolean removeFocusOnly) {
        logger.debug("SMSVerification: clearCode()");

        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                CodeCharacterView codeChar = (CodeCharacterView) getChildAt(i);
                // The first box keeps its underline shown and the others hide theirs; every box
                // has its text cleared.
                codeChar.resetCharacter(i != 0);

                if (removeFocusOnly) {
                    codeChar.clearFocus();
                }
            }
        }

        // A full reset ends with focus on the first box, while a focus-only reset leaves no box
        // focused.
        if (!removeFocusOnly) {
            focusFirstCharacter();
        }
    }

    public void setCodeEnteredListener(@Nullable CodeEnteredListener codeListener) {
        this.codeEnteredListener = codeListener;
    }

    public void setCodeLength(int codeLength) {
        // The row is rebuilt only when the length actually changes, and rebuilding drops any text
        // already entered.
        if (codeLength != this.codeLength) {
            this.codeLength = codeLength;
            removeAllViews();
            initViews(getContext());
        }
    }

    private void initViews(@NonNull Context mContext) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);

        // create character views
        for (int i = 0; i < codeLength; i++) {
            View element = createCodeView(mContext, i);
            addView(element);
        }
    }

    private CodeCharacterView createCodeView(@NonNull Context context, int index) {
        logger.debug("init InputCodeView");
        CodeCharacterView view = new CodeCharacterView(context, index);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Equal weights give each box the same share of the row's width.
        params.weight = 1f;
        view.setLayoutParams(params);

        view.setPosition(index);
        view.setTag(String.valueOf("inputCodeElement" + index));
        view.setCodeListener(this);

        return view;
    }

    @Override
    public void focusCharacterAt(int index, boolean showSoftInputOnFocus) {
        // Indices outside the row are ignored, so delete on the first box or filling the last box
        // moves focus nowhere. Example: with 4 boxes, filling box 3 asks for index 4, which is
        // dropped.
        if (index < 0) {
            return;
        }

        if (getChildCount() > index) {
            CodeCharacterView view = (CodeCharacterView) getChildAt(index);
            view.focusEditText(showSoftInputOnFocus);
        }
    }

    @Override
    public void onCodeChanged(String str) {
        // The code is rebuilt from all boxes, not from the one box's text. It counts as complete
        // when its length equals codeLength, which with one character per box means every box is
        // filled.
        String code = getCode();
        if (codeEnteredListener != null) {
            codeEnteredListener.onCodeEntered(code, code.length() == codeLength);
        }
    }

    @Override
    public void setCharacterAt(int index, String str) {
        if (index < 0) {
            return;
        }

        if (getChildCount() > index) {
            CodeCharacterView codeChar = (CodeCharacterView) getChildAt(index);
            // Focus must come before the text, because gaining focus clears the box and the other
            // order would wipe the forwarded text. Overflow past the last box is dropped: "12345"
            // pasted into 4 boxes loses the "5".
            codeChar.focusEditText(false);
            codeChar.setCharacter(str);
        }
    }

    public interface CodeEnteredListener {
        void onCodeEntered(String code, boolean isComplete);
    }
}
