package via.rider.eventbus.event;

import via.rider.model.Suggestion;

/**
 * Posted when a suggestion is selected: the suggestion and its position in the list.
 */
public class Suggestion2 {

    private final Suggestion suggestion;
    private final int position;

    /**
     * Position is the suggestion's index in the list as shown, stored as given.
     */
    public Suggestion2(Suggestion suggestion, int position) {
        this.suggestion = suggestion;
        this.position = position;
    }

    public Suggestion getSuggestion() {
        return suggestion;
    }

    public int getPosition() {
        return position;
    }
}
