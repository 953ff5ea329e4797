/*
 * A card that inflates one list row into itself, shows a stop name, and reports its bound position
 * to an ItemSelectionListener when clicked. bind stores the position and sets the text, and
 * onClick passes that stored position on. So bind should run before any click, and listener must
 * be assigned, because onClick calls it without a null check.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import dc.micro_transit.R;

public class ManualSelectionItemView extends CardView implements View.OnClickListener {
    public ItemSelectionListener listener;
    private int position;
    private View rootView;

    public ManualSelectionItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    @Override
    public void onClick(View view) {
        listener.onSelected(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the parent, so rootView is this card itself and
        // the click listener covers the whole card.
        rootView = inflater.inflate(R.layout.manual_selection_list_item, this, true);
        rootView.setOnClickListener(this);

    }

    public void bind(String stopName, int position) {
        this.position = position;

        TextView stopNameText = rootView.findViewById(R.id.tvManualSelectionHeader);
        stopNameText.setText(stopName);
    }

    public interface ItemSelectionListener {
        void onSelected(int position);
    }
}
