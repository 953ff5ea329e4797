/*
 * Shows one billing row with a title, a text line and an optional left icon. These values come
 * from XML attributes at construction and can be changed later through setters. Every setter
 * stores its value and calls refreshViews, which copies the stored values into the inflated child
 * views.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;

import dc.micro_transit.R;

import via.rider.ViaStyleables;

public class PaymentMethodItem extends RelativeLayout {

    private int drawableLeftRes;
    private String text, title;

    private CustomTextView titleView, textView;

    private ImageView leftDrawableView;

    public PaymentMethodItem(Context context) {
        super(context);

        initAttributes(null);
    }

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public PaymentMethodItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if(attrs != null){
            // Without attrs the fields stay null and 0, so refreshViews leaves the texts as
            // inflated and hides the icon.
            TypedArray paymentItemTypeArray = getContext().obtainStyledAttributes(attrs, ViaStyleables.PaymentMethodItem);

            // indices of the text, title and left drawable attributes in the PaymentMethodItem styleable
            text = paymentItemTypeArray.getString(1);
            title = paymentItemTypeArray.getString(2);
            // The default of -1 means no icon; refreshViews treats any value of 0 or less that
            // way.
            drawableLeftRes = paymentItemTypeArray.getResourceId(0, -1);

            paymentItemTypeArray.recycle();
        }

        // Inflation must come before the findViewById calls and refreshViews below, because they
        // need the child views.
        inflate(getContext(), R.layout.payment_method_item_view, this);

        setBackgroundResource(R.drawable.billing_divider_background);
        setPadding(getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_right),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom));

        titleView = findViewById(R.id.title);
        textView = findViewById(R.id.text);
        leftDrawableView = findViewById(R.id.leftDrawable);

        refreshViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets a fixed row height on every attach, replacing whatever height the layout params
        // carried.
        getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.billing_items_height);
    }

    public void setDrawableLeft(int iconRes){
        this.drawableLeftRes = iconRes;
        refreshViews();
    }

    public void setText(String text){
        this.text = text;
        refreshViews();
    }

    public void setTitle(String title){
        this.title = title;
        refreshViews();
    }

    public void setTitle(@StringRes int resId){
        this.title = getResources().getString(resId);
        refreshViews();
    }

    private void refreshViews(){
        // Empty or null values are skipped, not cleared, so setting an empty text leaves the
        // previous text on screen.
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        // A positive resource id shows the icon; any other value hides it with GONE so that it
        // takes no space.
        if(drawableLeftRes > 0){
            leftDrawableView.setImageResource(drawableLeftRes);
            leftDrawableView.setVisibility(VISIBLE);
        }
        else{
            leftDrawableView.setVisibility(GONE);
        }
    }
}
