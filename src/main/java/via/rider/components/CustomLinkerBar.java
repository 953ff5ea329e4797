/*
 * Inflates a horizontal bar with two text views, a question hint and a suggestion hint, filled
 * from styleable attributes together with an alignment choice. setAnswerHint replaces the
 * suggestion text later. Only initViews inflates the layout and sets the child fields, and the
 * context-only constructor does not call it.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import dc.micro_transit.R;

import via.rider.ViaStyleables;
import via.rider.infra.logging.ViaLogger;

/**
 * Shows a question hint next to a suggested answer hint.
 */
public class CustomLinkerBar extends LinearLayout {

    private static final ViaLogger log = ViaLogger.getLogger(LinkerBarLogTag.class);

    private CustomTextView questionHint;
    private CustomTextView suggestionHint;
    private LinearLayout linkerBar;

    public CustomLinkerBar(Context context) {
        super(context);
        log.debug("CustomLinkerBar, constructor without AttributeSet initialized");
    }

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomLinkerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public CustomLinkerBar(Context context, AttributeSet attrs, int defStyle, int defLayoutRes) {
        super(context, attrs, defStyle, defLayoutRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        String answerHint = "";
        String questionHint = "";
        // Without attributes the default 1 gives left alignment. With attributes but no value set,
        // getInteger falls back to 0, so the bar is centered instead.
        int gravity = 1;

        // Inflate the layout for this bar
        inflate(context, R.layout.custom_linker_bar, this);

        this.questionHint = findViewById(R.id.question_hint);
        this.suggestionHint = findViewById(R.id.suggestion_hint);
        this.linkerBar = findViewById(R.id.llLinkerBar);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ViaStyleables.CustomLinkerBar);
            try {

                // An unset string comes back as null, and TextView shows null text as empty.
                questionHint = a.getString(2);
                answerHint = a.getString(0);
                gravity = a.getInteger(1, 0);

            } finally {
                a.recycle();
            }

        }

        // Values outside 0 to 2 keep whatever gravity the inflated layout declares.
        switch (gravity) {

            case 0:
                this.linkerBar.setGravity(Gravity.CENTER);
                break;
            case 1:
                this.linkerBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                this.linkerBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }

        this.linkerBar.setOrientation(LinearLayout.HORIZONTAL);
        this.questionHint.setText(questionHint);
        this.suggestionHint.setText(answerHint);
    }

    /**
     * Replaces only the suggestion text; the question hint keeps its value.
     */
    public void setAnswerHint(String answer) {
        this.suggestionHint.setText(answer);
    }
}
