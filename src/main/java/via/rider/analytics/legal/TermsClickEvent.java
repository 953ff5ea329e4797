/*
 * Terms-of-use click event whose item parameter is fixed to terms.
 */
package via.rider.analytics.legal;

public class TermsClickEvent extends TermsOfUseEvent {
    public TermsClickEvent(TermsSource source) {
        super("terms", source);
    }
}
