// Stand-in for Zendesk core's Identity (library not served by the registry).
package zendesk.core;

/**
 * Who the support SDK acts for.
 */
public interface Identity {
}
