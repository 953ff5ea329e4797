package via.rider.components.payment.creditcard;

/**
 * A credit card entry field that can be validated and formatted.
 */
public interface CardField {
	/**
	 * Reports whether the current value is valid; a complete value can still be invalid.
	 */
	boolean isValid();

	/**
	 * Return the value with formatting applied.
	 *
	 * @return String formatted value
	 */
	String getFormattedValue();

	/**
	 * Whether the field has been filled in completely.
	 *
	 * @return true if the field is completely populated.
	 */
	boolean isComplete();

}
