/*
 * Holds a first, last and middle name, read from JSON by the annotated constructor and exposed by
 * matching getters; unknown keys are ignored.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonName implements Serializable {
    private String firstName;
    private String lastName;
    private String middleName;

    @JsonCreator
    public PersonName(@JsonProperty("first_name") String firstName,
                      @JsonProperty("last_name") String lastName,
                      @JsonProperty("middle_name") String middleName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("middle_name")
    public String getMiddleName() {
        return middleName;
    }

    public String getFullName() {
        // The middle name is left out. A null first name becomes empty, and the last name is added
        // after one space only when it is non-null and non-empty. So (A, B) gives "A B", (A, "")
        // gives "A" and (null, B) gives " B".
        return (firstName != null ? firstName : "") + (lastName != null && !lastName.isEmpty() ? " " + lastName : "");
    }
}
