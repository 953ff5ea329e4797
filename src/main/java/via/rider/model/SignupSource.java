/*
 * Lists the signup sources, each with a lowercase string value.
 */
package via.rider.model;

public enum SignupSource {
    SIGNUP("signup"),
    AUTO("auto"),
    MANUAL("manual");

    private final String value;

    SignupSource(String value){
        this.value = value;
    }

    /**
     * Returns the lowercase value, for example "auto" for AUTO.
     */
    public String getValue(){
        return value;
    }
}
