/*
 * Records a web view being shown, adding source, phone_country_code and webview_type only when the
 * matching argument is non-empty.
 */
package via.rider.analytics.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class WebviewImpressionEvent extends RiderAnalyticsEvent {
    public WebviewImpressionEvent(@Nullable String source, @Nullable String phoneCode, @Nullable String webviewType) {
        // A null or empty argument leaves its key out of the map rather than storing a null, so
        // the event may carry anywhere from zero to three parameters.
        if (!TextUtils.isEmpty(source)) {
            getParameters().put("source", source);
        }
        if (!TextUtils.isEmpty(phoneCode)) {
            getParameters().put("phone_country_code", phoneCode);
        }
        if (!TextUtils.isEmpty(webviewType)) {
            getParameters().put("webview_type", webviewType);
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "webview_impression";
    }
}
