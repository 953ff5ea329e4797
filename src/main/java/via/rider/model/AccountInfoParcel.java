/*
 * An immutable carrier of sign-up details that screens pass to each other as a Parcelable. The
 * public constructor sets all nine final fields. writeToParcel writes them in declaration order,
 * eight strings followed by the billing level as a serializable, and the Parcel constructor reads
 * them back in exactly that order. The platform rebuilds instances through CREATOR, which
 * delegates to the Parcel constructor.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.model.billing.RequirementLevel;

/**
 * The sign-up form's account details together with the billing setup texts, passed between
 * sign-up screens.
 */
public class AccountInfoParcel implements Parcelable {
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String password;
    private final String aboveCreditCardText;
    private final String belowCreditCardText;
    private final String braintreePublicKey;
    /**
     * This is the only field parceled as a serializable instead of a string, so it is read back
     * with a cast.
     */
    private final RequirementLevel billingType;

    public AccountInfoParcel(String firstName, String lastName, String email, String phone, String password,
                             String aboveCreditCardText, String belowCreditCardText, String braintreePublicKey,
                             RequirementLevel billingType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.aboveCreditCardText = aboveCreditCardText;
        this.belowCreditCardText = belowCreditCardText;
        this.braintreePublicKey = braintreePublicKey;
        this.billingType = billingType;
    }

    /**
     * The reads must mirror writeToParcel field for field. A parcel stores no field names, so
     * swapping two reads would silently put one string into another field, e.g. email into phone.
     */
    protected AccountInfoParcel(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        password = in.readString();
        aboveCreditCardText = in.readString();
        belowCreditCardText = in.readString();
        braintreePublicKey = in.readString();
        // The cast expects the written RequirementLevel; if null was written, null is read back.
        billingType = (RequirementLevel) in.readSerializable();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getAboveCreditCardText() {
        return aboveCreditCardText;
    }

    public String getBelowCreditCardText() {
        return belowCreditCardText;
    }

    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }

    public RequirementLevel getBillingType() {
        return billingType;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be appended here and read at the same position in the Parcel
        // constructor.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(password);
        dest.writeString(aboveCreditCardText);
        dest.writeString(belowCreditCardText);
        dest.writeString(braintreePublicKey);
        dest.writeSerializable(billingType);
    }

    /**
     * Required by the Parcelable contract. newArray returns an array of nulls for the platform to
     * fill.
     */
    public static final Creator<AccountInfoParcel> CREATOR = new Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            return new AccountInfoParcel(in);
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };
}
