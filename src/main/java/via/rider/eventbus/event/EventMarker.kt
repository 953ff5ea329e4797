/*
 * Declares a class with no members, so its instances carry no data.
 */
package via.rider.eventbus.event

class EventMarker
