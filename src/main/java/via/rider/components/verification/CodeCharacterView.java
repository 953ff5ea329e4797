/*
 * One box of a verification code row: an edit text holding a single character, plus an underline
 * that slides in while the box has focus. Typing, deleting and pasting become calls on a
 * CodeListener, which moves focus between boxes, forwards overflow to the next box and is told
 * after each change. Several handlers detach this view's text watcher while they change the text
 * themselves, so those edits trigger no focus moves or callbacks.
 */
package via.rider.components.verification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.SimpleTextWatcher;
import via.rider.components.TextWatcherHelper;
import via.rider.infra.logging.ViaLogger;

public class CodeCharacterView extends LinearLayout implements SimpleTextWatcher, View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(CodeCharacterView.class);

    /**
     * Index of the box in its row, set through setPosition. Text changes move focus relative to
     * it, while the delete key uses the constructor's index.
     */
    private int position = 0;
    private VerificationCodeEditText editText;
    private View progressUnderline;

    private ObjectAnimator showAnimator, hideAnimator;

    private CodeListener codeListener;

    public CodeCharacterView(Context context, int index) {
        this(context, null, index);
    }

    public CodeCharacterView(Context context, @Nullable AttributeSet attrs, int index) {
        this(context, attrs, 0, index);
    }

    public CodeCharacterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int index) {
        this(context, attrs, defStyleAttr, 0, index);
    }

    public CodeCharacterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int index) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.input_code_element, this);

        progressUnderline = findViewById(R.id.codeProgressUnderline);
        editText = findViewById(R.id.tvCodeCharacter);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setTag(String.valueOf("autoEtCodeChar_" + index));
        // Pressing delete moves focus to the previous box, and returning false lets the edit text
        // still handle the key. On the first box the target is -1.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_DEL) &&
                    codeListener != null) {
                codeListener.focusCharacterAt(index - 1, false);
            }
            return false;
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        logger.debug("SMSVerification: afterTextChanged: " + s.toString());

        if (codeListener != null) {
            // One character moves focus to the next box and an emptied box moves it back; after
            // either, the listener hears of the change.
            if (s.length() > 0) {
                if (s.length() == 1) {
                    codeListener.focusCharacterAt(position + 1, true);
                }
            } else {
                codeListener.focusCharacterAt(position - 1, false);
            }

            codeListener.onCodeChanged(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.notifyBeforeTextChanged(this, s, start, count, after);
    }

    public String getCharacter() {
        return editText.getText().toString();
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int defaultWidth = getWidth();
        if (defaultWidth == 0) {
            // if recalculation of views has not happened yet, set default 350 as the width
            defaultWidth = 350;
        }
        // Gaining focus shows the underline and empties the box, so typing replaces the old
        // character. If there was text, the watcher is detached while clearing so focus is not
        // moved back, and the listener is told directly.
        if (hasFocus) {
            slideIn(progressUnderline, defaultWidth);
            if (editText.length() > 0) {
                editText.removeTextChangedListener(this);
                editText.getText().clear();
                codeListener.onCodeChanged(editText.getText().toString());
                editText.addTextChangedListener(this);
            } else {
                editText.getText().clear();
            }
        } else {
            // Losing focus hides the underline only when the box is empty.
            if (editText.length() == 0) {
                slideOut(progressUnderline, defaultWidth);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        logger.debug("SMSVerification: onTextChanged: " + s);

        // Multi-character input keeps the first character here and passes the rest on, which
        // cascades across boxes. Example: "1234" in box 0 leaves "1" there and sends "234" to box
        // 1, which keeps "2" and sends "34" on. The watcher is detached while cutting so the cut
        // does not re-enter here.
        if (s.length() > 1) {
            editText.removeTextChangedListener(this);
            editText.requestFocus();

            if (s.toString().length() > 0) {
                // use only first char for this character view
                editText.setText(s.toString().substring(0, 1));
            }
            editText.addTextChangedListener(this);

            // pass overflowing text to next character view
            if (codeListener != null && s.length() > 0) {
                codeListener.setCharacterAt(position + 1, s.toString().substring(1));
            }
        } else if (s.length() == 0 && !editText.hasFocus()) {
            int defaultWidth = getWidth();
            if (defaultWidth == 0) {
                // if recalculation of views has not happened yet, set default 350 as the width
                defaultWidth = 350;
            }
            slideOut(progressUnderline, defaultWidth);
        }
    }

    public void setCharacter(String text) {
        editText.setText(text);
    }

    public void setCodeListener(CodeListener codeListener) {
        this.codeListener = codeListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Does nothing if the underline is already visible. Otherwise it moves x from minus the
     * distance to 0 over 100 ms and shows the view as the animation starts. Example: with the 350
     * fallback the underline starts at x = -350.
     */
    private void slideIn(View view, int animationDistance) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        showAnimator = ObjectAnimator.ofFloat(view, "x", -animationDistance, 0).setDuration(100);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                logger.debug("SMSVerification: onAnimationStart()");
                view.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.start();
    }

    /**
     * Mirror of slideIn: it runs only while the underline is visible, moves x from 0 to minus the
     * distance, and sets GONE when the animation ends.
     */
    private void slideOut(View view, int animationDistance) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        hideAnimator = ObjectAnimator.ofFloat(view, "x", 0, -animationDistance).setDuration(100);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                logger.debug("SMSVerification: onAnimationStart()");
                view.setVisibility(View.GONE);
            }
        });
        hideAnimator.start();
    }

    public void focusEditText(boolean showSoftInputOnFocus) {
        // If the box lacked focus, this fires onFocusChange, which clears the box and slides its
        // underline in.
        editText.requestFocus();
    }

    /**
     * Clears the text with the watcher detached, so no focus moves or callbacks happen. It then
     * sets the underline at once without animation: hidden when removeFocus is true, shown
     * otherwise.
     */
    public void resetCharacter(boolean removeFocus) {
        editText.removeTextChangedListener(this);
        setCharacter("");
        showAnimator = null;
        progressUnderline.setVisibility(removeFocus ? View.GONE : View.VISIBLE);
        editText.addTextChangedListener(this);
    }

    public interface CodeListener {
        void focusCharacterAt(int index, boolean showSoftInputOnFocus);

        void onCodeChanged(String str);

        void setCharacterAt(int index, String str);
    }
}
