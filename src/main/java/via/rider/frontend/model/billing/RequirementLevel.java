package via.rider.frontend.model.billing;

import java.io.Serializable;

/**
 * How strongly a field is required, ordered from the lowest level ({@link #NONE}) to the highest
 * ({@link #REQUIRED}).
 */
public enum RequirementLevel implements Serializable {
    /** The lowest level; the field is not required. */
    NONE,
    /** The intermediate level; the field may be filled in. */
    OPTIONAL,
    /** The highest level; the field must be filled in. */
    REQUIRED
}
