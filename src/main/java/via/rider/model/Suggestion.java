/*
 * Each constructor builds a suggestion from a different source and fixes its type. A history
 * address becomes an address element and an Android Address becomes a place element. An existing
 * AddressModel becomes a favorite, and a bare type produces an item with no address.
 */
package via.rider.model;

import android.location.Address;

/**
 * The model for an item in the suggestions list.
 **/

public class Suggestion {
    private SuggestionType type;
    private String subtitle;
    private AddressModel item;

    public Suggestion(HistoryAddress historyAddress) {
        // Passes Integer.MIN_VALUE as the second AddressModel argument, as the Address constructor
        // does as well.
        item = new AddressModel(historyAddress, Integer.MIN_VALUE);
        type = SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
    }

    /**
     * Can override the type chosen by a constructor.
     */
    public void setType(SuggestionType type) {
        this.type = type;
    }

    public AddressModel getItem() {
        return item;
    }

    /**
     * Returns the same object as getItem.
     */
    public AddressModel getAddressModel() {
        return item;
    }

    /**
     * Place results carry their prediction's place id as the subtitle.
     */
    public String getPlaceId() {
        return subtitle;
    }

    public SuggestionType getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Suggestion(Address address, String subtitle) {
        item = new AddressModel(address, Integer.MIN_VALUE, null);
        type = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
        this.subtitle = subtitle;
    }

    public Suggestion(AddressModel item) {
        this.item = item;
        type = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
    }

    /**
     * Leaves item and subtitle null, so getItem and getPlaceId return null for such suggestions.
     */
    public Suggestion(SuggestionType type)  {
        this.type = type;
    }
}
