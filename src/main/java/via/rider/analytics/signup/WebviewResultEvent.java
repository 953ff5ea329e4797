/*
 * Records the result of a web view, adding source, result and webview_type only for arguments that
 * are non-empty.
 */
package via.rider.analytics.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class WebviewResultEvent extends RiderAnalyticsEvent {
    public WebviewResultEvent(@Nullable String source, @Nullable String resultType, @Nullable String webviewType) {
        // Each null or empty argument omits its key, so a call with all three arguments empty
        // sends the event with no parameters.
        if (!TextUtils.isEmpty(source)) {
            getParameters().put("source", source);
        }
        if (!TextUtils.isEmpty(resultType)) {
            getParameters().put("result", resultType);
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
        return "webview_result";
    }
}
