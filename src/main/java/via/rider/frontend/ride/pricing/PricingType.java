package via.rider.frontend.ride.pricing;

/**
 * Pricing period of a quote, as the server names it ("peak", "night"); NA when none applies.
 */
public enum PricingType {
    /**
     * Constants are matched by name, not by text. The text is only for display.
     */
    NA(""), PEAK("Peak"), NIGHT("Night");

    private final String text;

    PricingType(String text) {
        this.text = text;
    }

    /**
     * The type named by the given server value (case ignored), or NA when it names none.
     */
    public PricingType getPricingType(String value) {
        for (PricingType type : values()) {
            // equalsIgnoreCase(null) is false, so a null value also ends at NA.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NA;
    }

    public String getText() {
        return text;
    }
}
