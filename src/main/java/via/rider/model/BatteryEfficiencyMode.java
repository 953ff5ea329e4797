/*
 * Defines the battery-saving states, each paired with the string resource for its dialog message.
 */
package via.rider.model;

import android.content.Context;

import dc.micro_transit.R;

public enum BatteryEfficiencyMode {
	/**
	 * NONE carries 0, which is not a string resource id.
	 */
	NONE(0),
	LOW_BATTERY(R.string.battery_efficient_mode_dialog_message_low_battery),
	POWER_SAVE_ON(R.string.battery_efficient_mode_dialog_message_power_save_mode);

	private int messageResId;

	BatteryEfficiencyMode(int messageResId) {
		this.messageResId = messageResId;
	}

	/**
	 * Formats the mode's message with the app name as its single argument. Call it only on modes
	 * that carry a real resource id, since id 0 resolves to no string.
	 */
	public String getMessage(Context ctx) {
		return ctx.getString(messageResId, ctx.getString(via.rider.infra.R.string.app_name));
	}
}
