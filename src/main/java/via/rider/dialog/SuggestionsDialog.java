/*
 * Shows the prompt's title and options as a list and reports the chosen option's text to a
 * SuggestionListener. Choosing an option locks the list and shows a progress bar. The lock holds
 * until the caller calls resetClickState, so only one pending choice is sent at a time. The close
 * icon only tells the listener; dismissing is left to the caller through dismissIfActive.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.adapter.SuggestionsAdapter;
import via.rider.frontend.ride.model.OptionsPrompt;
import via.rider.frontend.ride.model.SuggestionOption;
import via.rider.infra.dialog.BaseDialog;

public class SuggestionsDialog extends BaseDialog {
    /**
     * Kept as the list's tag to record whether a selection may go through.
     */
    enum ClickState {
        ENABLE_CLICK,
        DISABLE_CLICK
    }

    private Activity activity;
    private SuggestionListener listener;
    private OptionsPrompt content;
    private SuggestionsAdapter adapter;
    private ListView suggestionsList;
    private ProgressBar progressBar;

    private TextView titleView;
    private ImageView closeIcon;

    public SuggestionsDialog(Activity activity, OptionsPrompt message, SuggestionListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.content = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_suggestions_layout);
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        titleView = findViewById(R.id.tvTitle);
        // With no prompt or an empty title, the layout's own title text stays.
        if (content!=null && !TextUtils.isEmpty(content.getTitle())){
            titleView.setText(content.getTitle());
        }

        suggestionsList = findViewById(R.id.lvSuggestions);
        suggestionsList.setTag(ClickState.ENABLE_CLICK);
        suggestionsList.setEnabled(true);

        // The options are copied into a fresh list, so a null prompt or a null option list yields
        // an empty adapter instead of a crash.
        List<SuggestionOption> entries = new ArrayList<>();
        if (content != null && content.getOptions() != null) {
            entries.addAll(content.getOptions());
        }

        progressBar = findViewById(R.id.progress_in_dialog);
        adapter = new SuggestionsAdapter(activity, entries);
        suggestionsList.setAdapter(adapter);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionOption option = adapter.getItem(position);
                // The tag blocks further selections until resetClickState() is called
                if (listener != null && suggestionsList.getTag().equals(ClickState.ENABLE_CLICK)) {

                    // Both steps are done: disabling the list blocks taps at the view, and any
                    // click that still arrives is rejected by the tag check.
                    suggestionsList.setEnabled(false);
                    suggestionsList.setTag(ClickState.DISABLE_CLICK);
                    progressBar.setVisibility(View.VISIBLE);

                    listener.onSuggestionSelected(option.getText());
                }
            }
        });

        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the icon does nothing and the dialog stays open. With a
                // listener, the progress bar is hidden first in case a selection was pending.
                if (listener != null) {
                    progressBar.setVisibility(View.GONE);
                    listener.onCloseClicked();
                }
            }
        });
    }

    /**
     * Dismisses only when the activity is alive and the dialog is showing, so it can be called at
     * any time without acting on a finishing screen.
     */
    public void dismissIfActive() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * Must be called only after onCreate, since it touches the progress bar and list set there. It
     * undoes the lock set when an option is selected.
     */
    public void resetClickState() {
        progressBar.setVisibility(View.GONE);
        suggestionsList.setTag(ClickState.ENABLE_CLICK);
        suggestionsList.setEnabled(true);
    }

    public interface SuggestionListener {
        void onSuggestionSelected(String item);

        void onCloseClicked();
    }
}
