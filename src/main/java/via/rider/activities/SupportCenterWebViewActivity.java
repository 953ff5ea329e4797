/*
 * Support web view screen with back navigation turned off that clears its page history when the
 * toolbar home item is tapped.
 */
package via.rider.activities;

import android.view.MenuItem;

public class SupportCenterWebViewActivity extends GenericWebViewActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Clear web view history when navigating up.
        if(item.getItemId() == android.R.id.home){
            // The base class still handles the item afterwards.
            getWebView().clearHistory();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return false;
    }
}
