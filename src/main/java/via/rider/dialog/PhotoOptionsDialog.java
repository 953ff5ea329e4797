/*
 * Floating dialog that lists photo options as plain text rows with a cancel button. onCreate binds
 * the list and button and then setUpOptions attaches the adapter and click handlers. A clicked row
 * is matched against the localised take-new, choose-existing and delete strings to pick the
 * listener method, and every click, matched or not, ends by dismissing through dismissIfShowing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import via.rider.components.CustomButton;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

public class PhotoOptionsDialog extends BaseDialog{

    protected Activity activity;
    private String[] options;
    private CustomButton cancelButton;
    private ListView optionsList;
    private PhotoOptionsListener listener;

    /**
     * The options array is shown in the given order and must contain the exact localised strings
     * for a row to reach the listener.
     */
    public PhotoOptionsDialog(@NonNull Activity context, String[] options, PhotoOptionsListener listener) {
        super(context, R.style.CustomDialogThemeFloating);
        this.activity = context;
        this.options = options;
        this.listener = listener;
    }

    private void setUpOptions(){
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity,
                        android.R.layout.simple_list_item_1, options);

        optionsList.setAdapter(adapter);
        optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Matching is by displayed text, so a row whose text equals none of the three
                // resource strings only dismisses.
                String o = (String) parent.getItemAtPosition(position);
                if (o.equals(activity.getString(dc.micro_transit.R.string.take_new_photo))) {
                    if (listener != null) listener.onTakeNewPhoto();
                } else if (o.equals(activity.getString(dc.micro_transit.R.string.choose_from_existing))) {
                    if (listener != null) listener.onChooseExisting();
                } else if (o.equals(activity.getString(dc.micro_transit.R.string.delete_current_photo))) {
                    if (listener != null) listener.onDeletePhoto();
                }

                dismissIfShowing();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
    }

    /**
     * Skips showing while the activity is finishing and returns this so creation and display can
     * be chained.
     */
    public PhotoOptionsDialog showDialog() {
        if (!activity.isFinishing()) {
            show();
        }
        return this;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Reads each option followed by a pause, then one extra pause, then the cancel label; for
        // options A and B with pause P the text is A P B P P cancel.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            //Talk back divider
            String talkBackPause = activity.getResources().getString(dc.micro_transit.R.string.talkback_divider);;

            String talkBackMessage = "";

            //Options
            for(int i=0; i<options.length; i++)
                talkBackMessage += options[i] + talkBackPause;

            talkBackMessage += talkBackPause;

            //Cancel
            talkBackMessage += activity.getString(dc.micro_transit.R.string.cancel);

            //Apply message
            event.getText().add(talkBackMessage);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Calls on dialog creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.photo_dialog);

        optionsList = findViewById(dc.micro_transit.R.id.lvPhotoOptions);
        cancelButton = findViewById(dc.micro_transit.R.id.btnNegative);

        // Must follow the findViewById calls, since setUpOptions dereferences both the list and
        // the cancel button.
        setUpOptions();
    }

    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * Each method is called at most once per click, before the dialog dismisses.
     */
    public interface PhotoOptionsListener{
        void onTakeNewPhoto();
        void onChooseExisting();
        void onDeletePhoto();
    }
}
