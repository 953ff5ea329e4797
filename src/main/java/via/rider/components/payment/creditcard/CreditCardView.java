package via.rider.components.payment.creditcard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.braintreepayments.cardform.utils.CardType;

import dc.micro_transit.R;

import io.card.payment.CreditCard;

import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.billing.card.CardExpiry;
import via.rider.billing.card.CardNumber;

public class CreditCardView extends LinearLayout implements CreditEntryDelegate, CreditEntryEditText.AfterTextChangeListener {
    private ImageView cardTypeImage;
    private LinearLayout zipContainer;
    private LinearLayout scanCardButton;
	private CreditEntryEditText numberField;
    private CreditEntryEditText expiryField;
    private CreditEntryEditText cvvField;
    private CreditEntryEditText zipField;
    private LinearLayout cvvTextContainer;
    private LinearLayout cvvImageContainer;
    private List<CreditEntryEditText> entryFields;
    private CreditCardForm creditCardForm;
    private CardInfoFilledListener cardFilledListener;

    /**
     * Consumes Enter and Done so those keys cause no default editor action.
     */
    TextView.OnEditorActionListener editorActionListener = (textView, actionId, keyEvent) -> (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            || actionId == EditorInfo.IME_ACTION_DONE;


	public CreditCardView(Context context) {
        super(context);
        creditCardForm = new CreditCardForm();
        init(context, null, 0, 0);
    }

	//region Init
	private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflate the views
        inflate(context, R.layout.custom_credit_card_entry, this);

        // Find the views
        numberField = findViewById(R.id.custom_card_number_tv);
        expiryField = findViewById(R.id.custom_exp_date_tv);
        cvvField = findViewById(R.id.custom_security_tv);
		//Card layout
        cardTypeImage = findViewById(R.id.billing_credit_card_type_image);
		zipField = findViewById(R.id.custom_zip_tv);
		zipContainer = findViewById(R.id.llCcZipCodeContainer);

        scanCardButton = findViewById(R.id.llScanCardBtn);

        numberField.setContentDescription(getResources().getString(R.string.talkback_cc_number));
        expiryField.setContentDescription(getResources().getString(R.string.talkback_cc_expiration_date));
        cvvField.setContentDescription(getResources().getString(R.string.talkback_cc_cvv));
        zipField.setContentDescription(getResources().getString(R.string.talkback_cc_zip));

        cvvTextContainer = findViewById(R.id.security_text_container);
        cvvImageContainer = findViewById(R.id.security_iv_container);
        numberField.setAfterTextChangeListener(this);
        expiryField.setAfterTextChangeListener(this);
        cvvField.setAfterTextChangeListener(this);
		zipField.setAfterTextChangeListener(this);

		// Zip codes are limited to 5 characters.
		zipField.setMaxLength(5);

		updateNumberHint();
        expiryField.setHint(R.string.credit_card_expire);
		cvvField.setHint(R.string.credit_card_cvv);
		zipField.setHint(R.string.credit_card_zip);

        // Compile the CreditEntryEditTexts into a list
        entryFields = Arrays.asList(numberField, expiryField, cvvField, zipField);

		//Attach delegates
		attachDelegates();

		//Add Editor Action listeners
		numberField.setOnEditorActionListener(editorActionListener);
        expiryField.setOnEditorActionListener(editorActionListener);
        cvvField.setOnEditorActionListener(editorActionListener);
    }

	private void attachDelegates() {
        for (CreditEntryEditText entryField : entryFields) {
            entryField.setDelegate(this);
        }
    }
	//endregion

    /**
     * Focus the expiry field if it is empty or invalid, otherwise the next field that still needs input.
     */
    public void focusExpiryOrNext() {
        // Expiry comes first. With zip visible, Maestro goes straight to the zip, otherwise the
        // first invalid of CVV and zip gets focus.
        if (TextUtils.isEmpty(expiryField.getText()) || !creditCardForm.getExpiry().isValid()) {
            onFieldEmptied(expiryField);
        } else if (zipContainer.getVisibility() == VISIBLE) {
            if (creditCardForm.getCardType().equals(CardType.MAESTRO)) {
                // skip cvv if card type is maestro card
                onFieldEmptied(zipField);
            } else if (!creditCardForm.getCvv().isValid()) {
                onFieldEmptied(cvvField);
            } else if (!creditCardForm.getZip().isValid()) {
                onFieldEmptied(zipField);
            }
        } else if (creditCardForm.requiresCvv()
                && (TextUtils.isEmpty(cvvField.getText())
                || !creditCardForm.getCvv().isValid())) {
            onFieldEmptied(cvvField);
        }
    }

	/**
	 * Focus the CVV field if the card type requires one.
	 */
	public void focusCvvIfRequired() {
		if (creditCardForm.requiresCvv()) {
			onFieldEmptied(cvvField);
		}
	}

	/**
	 * Focus the first of the number, expiry and CVV fields that is empty or invalid.
	 */
	public void focusFirstIncompleteField() {
		if (TextUtils.isEmpty(numberField.getText()) || !creditCardForm.getNumber().isValid()) {
			onFieldEmptied(numberField);
		} else if (TextUtils.isEmpty(expiryField.getText()) || !creditCardForm.getExpiry().isValid()) {
			onFieldEmptied(expiryField);
		} else if (creditCardForm.requiresCvv()
				&& (TextUtils.isEmpty(cvvField.getText())
				|| !creditCardForm.getCvv().isValid())) {
			onFieldEmptied(cvvField);
		}
	}


    /**
     * Update billing card number field hint message based on accessibility
     */
    public void updateNumberHint() {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        numberField.setHint("");
	    // Under touch exploration the hint stays empty; otherwise the card number hint is shown.
	    if (accessibilityManager.isTouchExplorationEnabled()) {
            numberField.setHint("");
        }
        else {
            numberField.setHint(R.string.card_number_hint);
        }
    }

    //region Accessors
    public CardInfoFilledListener getCardInfoFilledListener() {
        return cardFilledListener;
    }

    /**
     * @return Returns the Creditcard
     */
    public CreditCardForm getCreditCard() {
        return creditCardForm;
    }

	/**
	 * Gets the image associated with the type of card
	 */
	public int getImage() {
        if (creditCardForm.matchesBenefitBin()) {
            return R.drawable.ic_card_cb_dark;
        }
        switch (creditCardForm.getCardType()) {
            case AMEX:
                return R.drawable.ic_card_amex_dark;
            case DISCOVER:
                return R.drawable.ic_card_discover_dark;
            case MASTERCARD:
                return R.drawable.ic_card_master_dark;
            case VISA:
                return R.drawable.ic_card_visa_dark;
            case JCB:
                return R.drawable.ic_card_jcb_dark;
            case MAESTRO:
                return R.drawable.ic_card_maestro;
            default:
                return R.drawable.ic_cc_number;
        }
    }
    //endregion

    //region Sugar

	@Override
    public boolean hasFocus() {
        for (CreditEntryEditText f : entryFields) {
            if (f.hasFocus()) {
                return true;
            }
        }
        return false;
    }
    //endregion

    /**
     * Sets the listener
     */
    public void setCardFilledListener(CardInfoFilledListener cardFilledListener) {
        this.cardFilledListener = cardFilledListener;
    }

    /**
     * Set commuter benefit bins for identifying commuter benefit card
     */
    public void setCommuterBenefitBins(List<String> commuterBenefitBins) {
        creditCardForm.setBenefitBins(commuterBenefitBins);
    }

    /**
     * Set a focus change listener to all entry fields
     *
     * @param onFocusChangeListener The listener
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        for (CreditEntryEditText field : entryFields) {
            field.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Set an action listener to the security code field
     *
     * @param onEditorActionListener The listener
     */
    public void setOnEditListenerToCvv(TextView.OnEditorActionListener onEditorActionListener) {
        cvvField.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Set an action listener to the zip code field
     *
     * @param onEditorActionListener The listener
     */
    public void setOnEditListenerToZip(TextView.OnEditorActionListener onEditorActionListener) {
        zipField.setOnEditorActionListener(onEditorActionListener);
    }

	public void setScanCardClickListener(@NonNull OnClickListener onClickListener) {
        scanCardButton.setOnClickListener(onClickListener);
    }

    public void setScanCardVisibility(boolean visible) {
        scanCardButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets results of a scanned credit card based on result
     */
    public void setScannedCardResults(CreditCard result) {
        if (result != null) {
            if (!TextUtils.isEmpty(result.cardNumber)) {
                numberField.setText(result.cardNumber);
            }

            if (result.isExpiryValid()) {
                // month and two-digit year
				expiryField.setText(result.expiryMonth + "/" + (result.expiryYear - 2000));
			}

			if (!TextUtils.isEmpty(result.cvv)) {
				cvvField.setText(result.cvv);
			}

			if (zipContainer.getVisibility() == VISIBLE && !TextUtils.isEmpty(result.postalCode)) {
				zipField.setText(result.postalCode);
			}
		}
	}

	/**
	 * Either show or hide the Zip Code field
	 *
	 * @param visible whether the Zip Code field is shown and required
	 */
	public void setZipCodeVisible(boolean visible) {
		creditCardForm.setZipRequired(visible);
		zipContainer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void shakeInvalidField(EditText editText) {
		if (cardFilledListener != null) {
			cardFilledListener.onInvalidInput();
		}
		editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cc_shake));
		// The text turns red and reverts to the normal colour after 1000 ms.
		editText.setTextColor(Color.RED);
		new Handler().postDelayed(
				() -> editText.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_info_text_color)),
				1000L
		);
	}

	//region CreditEntryDelegate

	/**
	 * Moves focus to the given field.
	 *
	 * @param nextField that should take focus
	 */
	@Override
    public void onFieldEmptied(CreditEntryEditText nextField) {
		//Mark this field as the new first responder
		nextField.setFocusableInTouchMode(true);
		nextField.requestFocus();
		nextField.setFocusableInTouchMode(false);

		if (nextField.isSameField(cvvField)) {
			// Entering the CVV field re-caps its length using the card type's CVV length.
			cvvField.setMaxLength(creditCardForm.getCardType().getSecurityCodeLength());
		}
    }

    /**
     * Called whenever the user presses delete in an empty {@link CreditEntryEditText}, allowing
     * this class to decide if it should traverse back as a first responder to the previous entry
     */
    @Override
    public void onFieldBackspaced(CreditEntryEditText oldField) {
        if (oldField.isSameField(expiryField)) {
            onFieldEmptied(numberField);
        } else if (oldField.isSameField(cvvField)) {
            onFieldEmptied(expiryField);
        } else if (zipContainer.getVisibility() == VISIBLE && oldField.isSameField(zipField)) {
            onFieldEmptied(cvvField);
        }
    }

    public void focusNumberIfEnabled() {
        if (numberField.isEnabled()) {
            onFieldEmptied(numberField);
        }
    }

    public void updateCardType(CardType type) {
        if (cardTypeImage != null) {
            boolean shouldShowText = creditCardForm.requiresCvv();
            cvvTextContainer.setVisibility(shouldShowText ? VISIBLE : INVISIBLE);
            cvvImageContainer.setVisibility(shouldShowText ? VISIBLE : INVISIBLE);
        }

        CardNumber number = creditCardForm.getNumber();
        numberField.setMaxLength(number.getMaxLength());
        cvvField.setMaxLength(creditCardForm.getCardType().getSecurityCodeLength());

        if (cardTypeImage != null) {
            cardTypeImage.setImageResource(getImage());
        }
    }

    /**
	 * Focus the Zip Code field when {@code zipRequired} is false and the Zip Code field is visible.
	 *
	 * @param zipRequired controls whether the Zip Code field may be focused
	 */
	public void focusZipIfRequired(boolean zipRequired) {
		// Callers pass false to allow the move, and the zip must also be visible.
		if (!zipRequired && zipContainer.getVisibility() == VISIBLE) {
			onFieldEmptied(zipField);
		}
	}

    /**
	 * Called whenever text entry in a any {@link CreditEntryEditText} has changed
	 * This will always be called after the text has changed (e.g. we are using TextWatcher and this
	 * will be called from the afterTextChanged() method), so we use this to indicate it is time to
	 * traverse forward to the next entry
	 *
	 * @param field    field that was changed
	 * @param editable editable of the field
	 * @param backspace whether this change was a backspace (so we will not traverse forward)
	 */
	@Override
	public void onEntryChanged(CreditEntryEditText field, Editable editable, boolean backspace) {
		CardField fieldData = null;
		if (field.isSameField(numberField)) {
			fieldData = creditCardForm.setNumber(editable.toString());
			if (fieldData.isComplete()) {
				focusExpiryOrNext();
			}
		} else if (field.isSameField(expiryField)) {
			fieldData = creditCardForm.setExpiry(editable.toString(), backspace);
			if (fieldData.isValid()) {
				focusCvvIfRequired();
			} else {
				// A formatted value shorter than the raw text shows that the input was cut down,
				// so the field shakes.
				if (fieldData.getFormattedValue().length() < ((CardExpiry) fieldData).toString().length()) {
					shakeInvalidField((EditText) field);
				}
			}
		} else if (field.isSameField(cvvField)) {
			fieldData = creditCardForm.setCvv(editable.toString());
			if (fieldData.isValid()) {
				focusZipIfRequired(false);
			}
		} else if (zipContainer.getVisibility() == VISIBLE && field.isSameField(zipField)) {
			fieldData = creditCardForm.setZip(editable.toString());
			if (fieldData.isValid()) {
				focusFirstIncompleteField();
			}
		}

		if (editable.length() > 0) {
			// cache caret position
			int cursorPosition = field.getSelectionStart() > 0
					? (field.getSelectionStart() - 1)
					: 0;
			char indicatorChar = editable.charAt(cursorPosition);

			// fieldData is null when the zip field changes while hidden, so non-empty text in that
			// state would throw here.
			String value = fieldData.getFormattedValue();
			editable.clear();
			editable.append(value);

			// When a delete leaves a trailing slash, the caret is not repositioned.
			boolean dateSeparatorDeleted = fieldData.toString().length() < value.length()
					&& value.endsWith("/");
			if (!dateSeparatorDeleted) {
				for (int i = 0; i < editable.length(); i++) {
					if (editable.charAt(i) == indicatorChar) {
						// reset caret after value has been set
						if (i >= cursorPosition) {
							field.setSelection(i + 1);
							break;
						}
					}
				}
			}
		}

		// The card type, length caps and icon are refreshed on every change, including changes to
		// expiry, CVV and zip.
		updateCardType(creditCardForm.getCardType());

		if (fieldData != null && fieldData.isComplete() && !fieldData.isValid()) {
			shakeInvalidField((EditText) field);
		}

		if (cardFilledListener != null) {
			cardFilledListener.onCardInfoChanged(creditCardForm);
		}
	}

	//endregion

	//region Interface
	public interface CardInfoFilledListener {
		void onCardInfoChanged(CreditCardForm card);

		void onInvalidInput();
	}
	//endregion

}
