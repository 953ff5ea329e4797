package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded seasonal icon: the icon's name and the app-private file it was saved to.
 */
@Entity
public class CustomIconEntity {

    /**
     * This is keyed by name, so REPLACE overwrites the stored path. Deleting the row leaves the
     * file at that path in place.
     */
    @PrimaryKey
    @NonNull
    private String name;
    private String filePath;

    public CustomIconEntity(@NonNull String name, String filePath) {
        this.name = name;
        this.filePath = filePath;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
