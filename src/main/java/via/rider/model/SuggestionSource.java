package via.rider.model;

/**
 * Where the selected address suggestion came from.
 */
public enum SuggestionSource {
    /**
     * NONE is for a selection that did not come from a suggestion.
     */
    NONE, HISTORY, FAVORITE, PLACE
}
