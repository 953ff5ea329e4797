/*
 * Receives the results of the configuration load that ViaRiderActivity.fetchCity starts after a
 * city lookup, and sends each result back to the activity it was built with. Feature-toggle config
 * and sharing options are saved into that activity's repositories. Rider configuration and
 * configuration errors go to the activity's own handlers. Account details update the application's
 * data component and are then posted on its service component.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.util.ConfigurationLoader;

class CityCallbacks implements ConfigurationLoader.ConfigurationListener
{
	final ViaRiderActivity activity;

	CityCallbacks(ViaRiderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAccountLoaded(FeatureToggleConfig response)
	{
		activity.featureToggleRepository.save(response);
	}

	@Override
	public void onRiderConfigurationLoaded(AppConfigResponse config)
	{
		activity.onConfigurationReceived(config);
	}
	
	@Override
	public void onConfigurationError(APIError error)
	{
		activity.onConfigurationError(error);
	}

	@Override
	public void onAccountDetailsLoaded(AccountResponse accountResponse)
	{
		ViaRiderApplication.getInstance().getDataComponent().updateAccount(accountResponse);
		ViaRiderApplication.getInstance().getServiceComponent().post(accountResponse);
	}

	@Override
	public void onFeatureTogglesLoaded(SharingOptionsResponse response)
	{
		activity.shareConfigurationRepository.save(response);
	}
} // CityCallbacks
