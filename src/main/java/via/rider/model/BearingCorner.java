package via.rider.model;

/**
 * Compass directions a Street View panorama can face, with their heading in degrees.
 */
public enum BearingCorner {
    /**
     * Headings step by 45 degrees clockwise from north.
     */
    NORTH(0), NORTH_EAST(45), EAST(90), SOUTH_EAST(135), SOUTH(180), SOUTH_WEST(225), WEST(270), NORTH_WEST(315);

    private final double bearing;

    BearingCorner(double bearing) {
        this.bearing = bearing;
    }

    public double getBearing() {
        return bearing;
    }

    /**
     * True when name is exactly the name of one of the constants.
     */
    public static boolean contains(String name) {
        // Case-sensitive, and null matches nothing, whereas valueOf throws for an unknown name.
        for (BearingCorner corner : values()) {
            if (corner.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
