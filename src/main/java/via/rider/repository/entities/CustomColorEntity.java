package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A seasonal color: the color's name and its value as given by the config (e.g. "#FF0000").
 */
@Entity
public class CustomColorEntity {

    /**
     * This is keyed by name, so inserting with REPLACE overwrites a color's value instead of
     * adding a second row.
     */
    @PrimaryKey
    @NonNull
    private String name;
    private String value;

    public CustomColorEntity(@NonNull String name, String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
