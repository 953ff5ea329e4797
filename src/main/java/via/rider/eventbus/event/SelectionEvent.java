/*
 * Carries a selected flag; the no-argument constructor is the same as passing false.
 */
package via.rider.eventbus.event;

public class SelectionEvent {

    boolean selected;

    public SelectionEvent() {
        this.selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public SelectionEvent(boolean selected) {
        this.selected = selected;
    }
}
