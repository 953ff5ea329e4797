/*
 * Terms-of-use click event whose item parameter is fixed to policy.
 */
package via.rider.analytics.legal;

public class PolicyClickEvent extends TermsOfUseEvent {
    public PolicyClickEvent(TermsSource source) {
        super("policy", source);
    }
}
