package via.rider.model;

/**
 * How the rider got into the app: by signing up or by logging in.
 */
public enum LoginType {
    SIGNUP, LOGIN
}
