/*
 * Base for screens whose toolbar replaces the action bar. onCreate sets the subclass layout and
 * installs the toolbar as the support action bar with a home indicator, an accessibility
 * description and a configured title. The home item, or on old platforms the navigation click,
 * finishes the screen, which hides the keyboard first. Location-client callbacks are passed on to
 * the overridable onApiClientConnected2 and onApiClientConnectionFailed2 hooks after the parent
 * handles them.
 */
package via.rider.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;

import dc.micro_transit.R;

import via.rider.infra.utils.KeyboardUtils;

/**
 * Activity with toolbar style as a title
 */
public abstract class BaseToolbarActivity extends ViaRiderActivity {

    protected Toolbar toolbar;

    /**
     * Returning 0 skips setContentView and all toolbar setup.
     */
    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * Returning 0, or an id with no view in the layout, leaves toolbar null and no toolbar
     * installed.
     */
    @IdRes
    public abstract int getToolbarRes();

    /**
     * @return toolbar title key or null if no key
     */
    protected String getTitleKey() {
        return null;
    }

    protected void setToolbarTitle() {
        // Needs toolbar to be set; the title comes from the rider configuration for getTitleKey,
        // and an empty result keeps the layout's own text.
        TextView tvScreenTitle = toolbar.findViewById(R.id.tvScreenTitle);
        if (tvScreenTitle != null) {
            String title = riderConfigurationRepository.getToolbarTitle(getTitleKey());
            if (!TextUtils.isEmpty(title)) {
                tvScreenTitle.setText(title);
            }
        }
    }

    protected int getBackDescriptionRes() {
        return R.string.talkback_back_button;
    }

    protected int getAppsFlyerId() {
        return R.drawable.ic_close_white_24dp;
    }

    protected int getNavigationIconRes() {
        return getAppsFlyerId();
    }

    protected void setHomeIndicator(int resId) {
        // Assumes a support action bar is already set, as it is once onCreate has installed the
        // toolbar.
        getSupportActionBar().setHomeAsUpIndicator(resId);
    }

    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        // Applies to any action bar the theme already provides, before the toolbar may replace it.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());

            if (getToolbarRes() == 0) {
                return;
            }

            toolbar = findViewById(getToolbarRes());

            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Uses the close icon by default; subclasses override getAppsFlyerId or
                // getNavigationIconRes to use a different icon.
                setHomeIndicator(getNavigationIconRes());
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                // Returning 0 from getBackDescriptionRes skips the content description.
                if (getBackDescriptionRes() != 0) {
                    getSupportActionBar().setHomeActionContentDescription(getString(getBackDescriptionRes()));
                }
                // On API 18 and lower the navigation click is also wired straight to finish.
                if (Build.VERSION.SDK_INT <= 18) {
                    toolbar.setNavigationOnClickListener(view -> finish());
                }
                setToolbarTitle();
            }
        }
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        // Each hook runs after the parent has handled the callback.
        onApiClientConnected2(bundle);
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        onApiClientConnectionFailed2(connectionResult);
    }

    /**
     * The location client is ready: screens load their data from here.
     */
    public void onApiClientConnected2(Bundle bundle) {
    }

    /**
     * The location client failed: screens load their data from here as well.
     */
    public void onApiClientConnectionFailed2(ConnectionResult connectionResult) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen, which hides the keyboard first.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
