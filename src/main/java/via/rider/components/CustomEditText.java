/*
 * An edit text that applies a configured typeface the same way as CustomButton. It speaks large
 * text changes to screen reader users after a pause, can scroll an enclosing ScrollView when the
 * soft keyboard covers it, and lets callers override the autofill type. The text watcher
 * registered in the constructor calls announceTextChange, which keeps lastText and at most one
 * pending announcement across calls.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.ViaStyleables;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.TypefaceUtils;

public class CustomEditText extends AppCompatEditText {
    private AccessibilityManager accessibilityManager;
    private String lastText;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so announcements are posted
     * to that thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingAnnouncement;
    private Integer autofillType;

    static {
        ViaLogger.getLogger(CustomEditText.class);
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            announceTextChange(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            TextWatcherHelper.beforeTextChanged(this, s, start, before, count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextWatcherHelper.onTextChanged(this, s, start, before, count);
        }
    };

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String customTypeface = null;
        if (attrs != null) {
            TypedArray config = getContext().obtainStyledAttributes(attrs, ViaStyleables.CustomFontView);
            customTypeface = (String) config.getText(0);
            config.recycle();
        }

        if (TextUtils.isEmpty(customTypeface)) {
            customTypeface = context.getString(R.string.typeface_thin);
        }

        applyTypeface(customTypeface);
        // From here on every edit, including later setText calls, runs announceTextChange.
        addTextChangedListener(textWatcher);
        // The application-wide accessibility manager is read on every text change to check whether
        // touch exploration is on.
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void scrollOnKeyboardOpen(final Window window, final ScrollView scrollView) {
        // Scroll by this view's height when the soft keyboard covers it.
        final View decorView = window.getDecorView().getRootView();
        // Each call adds another listener, and every one runs on each global layout pass of the
        // window.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {


            Rect r = new Rect();


            decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = decorView.getHeight();
            // Keyboard height is the screen height minus the visible frame height. For example, a
            // 2000 px screen with a 1200 px visible frame gives 800 px, which is more than 2000/3,
            // so the keyboard counts as open.
            int keypadHeight = screenHeight - (r.bottom - r.top);


            int progressHeight = getHeight();
            int progressPos[] = new int[2];
            getLocationInWindow(progressPos);


            if (keypadHeight>screenHeight/3){
                // This scrolls when the view's bottom edge reaches the keyboard's top. With the
                // keyboard top at 1200 and this view at y 1150 with height 100, the bottom is 1250
                // ≥ 1200, so the ScrollView scrolls by 100 after 20 ms.
                if((screenHeight-keypadHeight)<=progressPos[1]+progressHeight){

                    new Handler().postDelayed(() -> {
                        scrollView.smoothScrollBy(0, progressHeight);
                     },                     20);

                }

            }
        });
    }

    @Override
    public int getAutofillType() {
        // A null override falls back to the platform's autofill type.
        return this.autofillType == null ? super.getAutofillType() : this.autofillType;
    }

    public void setAutoFillType(Integer autofillType) {
        this.autofillType = autofillType;
    }

    public void applyTypeface(String type) {
        if (type == null || isInEditMode()) {
            return;
        }
        TypefaceUtils.applyTypeface(this.getContext(), type, this);
    }

    public void announceTextChange(Editable s) {
        final String text = s.toString();
        // lastText is updated even when touch exploration is off, so turning it on later compares
        // against current text.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            // From empty text, at least 3 characters are needed; otherwise the length has to
            // change by 3 or more either way. Pasting into "ab" to get "abcde" announces, but
            // typing one character at a time never does, because lastText follows every change.
            boolean shouldAnnounce = (TextUtils.isEmpty(lastText) && s.length() >= 3) ||
                    (!TextUtils.isEmpty(lastText) &&
                            Math.abs(lastText.length() - s.length()) >= 3);
            if (shouldAnnounce) {
                // Only the latest qualifying change inside 2 s is spoken, and the text is captured
                // when the change is scheduled.
                if (pendingAnnouncement != null) {
                    handler.removeCallbacks(pendingAnnouncement);
                }
                pendingAnnouncement = new Runnable() {
                    @Override
                    public void run() {
                        announceForAccessibility(text);
                    }
                };
                handler.postDelayed(pendingAnnouncement, 2000);
            }

        }
        lastText = text;
    }
}
