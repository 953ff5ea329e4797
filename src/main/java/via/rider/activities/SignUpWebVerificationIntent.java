/*
 * Builds the intent that opens the web verification screen, filling its extras from the page
 * details, the account-check response and the rider's phone details. It asks for results to be
 * broadcast, which SignUpActivity's registered receiver handles.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import via.rider.frontend.response.BillingSetupResponse;
import via.rider.frontend.response.PaymentUrl;

class SignUpWebVerificationIntent extends Intent {

	final SignUpActivity activity;
	final PaymentUrl verificationDetails;
	final BillingSetupResponse checkResponse;

	/**
	 * The arguments are also kept as fields. activity.startCrop supplies the phone details, so the
	 * country must already be applied.
	 */
	SignUpWebVerificationIntent(SignUpActivity activity, Context context, Class cls, PaymentUrl verificationDetails, BillingSetupResponse checkResponse){
		super(context, cls);
		this.activity = activity;
		this.verificationDetails = verificationDetails;
		this.checkResponse = checkResponse;
		putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", verificationDetails.getUrl());
		putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
				verificationDetails.getTitle());
		putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE",
				verificationDetails.getWebViewType());
		putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL",
				verificationDetails.getSuccessRedirectUrl());
		putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE",
				checkResponse);
		putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS",
				activity.startCrop());
		putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS",
				true);
		putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE",
				"signup_info_screen");
	}
}
