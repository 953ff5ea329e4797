/*
 * Room entity that stores a search term together with an int address type, one row per term,
 * because the term itself is the primary key.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The last search term typed for a stop; autoCompleteAddressType is the StopType ordinal.
 */
@Entity
public class AutoCompleteSearchTermEntity {

    /**
     * Being the key, the term cannot be null and no two rows can share it.
     */
    @PrimaryKey
    @NonNull
    private String searchTerm;
    private int autoCompleteAddressType;

    public AutoCompleteSearchTermEntity(@NonNull String searchTerm, int autoCompleteAddressType) {
        this.searchTerm = searchTerm;
        this.autoCompleteAddressType = autoCompleteAddressType;
    }

    @NonNull
    public String getSearchTerm() {
        return searchTerm;
    }

    public int getAutoCompleteAddressType() {
        return autoCompleteAddressType;
    }
}
