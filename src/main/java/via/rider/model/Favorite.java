package via.rider.model;

/**
 * A saved favorite place, as the favorites screen hands it back.
 */
public class Favorite extends AddressModel {

    /**
     * Takes the same fields as the AddressModel favorite constructor and adds no state.
     */
    public Favorite(int id, int type, String name, String address, double latitude, double longitude) {
        super(id, type, name, address, latitude, longitude);
    }
}
