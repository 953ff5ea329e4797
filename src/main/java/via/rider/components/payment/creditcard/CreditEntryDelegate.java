package via.rider.components.payment.creditcard;

/**
 * A delegate for a {@link CreditEntryEditText}
 */
public interface CreditEntryDelegate {
	/**
	 * Called when all text of a {@link CreditEntryEditText} has been deleted
	 *
	 * @param field The field that should take focus
	 */
	void onFieldEmptied(CreditEntryEditText field);

	/**
	 * Called whenever the user typed backspace when there is no information left in the
	 * {@link CreditEntryEditText}
	 *
	 * @param field The empty field from which focus may traverse back
	 */
	void onFieldBackspaced(CreditEntryEditText field);
}
