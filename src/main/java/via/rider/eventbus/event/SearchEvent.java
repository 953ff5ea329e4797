/*
 * Fieldless event class; subscribers match it by type only.
 */
package via.rider.eventbus.event;

public class SearchEvent {}
