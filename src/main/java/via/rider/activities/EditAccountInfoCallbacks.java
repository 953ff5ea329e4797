/*
 * Shows the activity's progress layout when an operation reports start, and hides it with GONE on
 * finish so it takes no space while idle.
 */
package via.rider.activities;

import android.view.View;

import via.rider.listeners.ActivityProgressListener;

class EditAccountInfoCallbacks implements ActivityProgressListener
{
	final EditAccountInfoActivity activity;

	EditAccountInfoCallbacks(EditAccountInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFinish()
	{
		activity.progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onStart()
	{
		activity.progressLayout.setVisibility(View.VISIBLE);
	}
} // EditAccountInfoCallbacks
