/*
 * Carries the sign-up fields that prefill the form, filled from constructor arguments, from a
 * link's query parameters through parseUri, or from a Parcel. writeToParcel and the Parcel
 * constructor must handle the seven strings in the same order, or values land in the wrong fields
 * after a round trip. hasProfileDetails decides whether anything worth prefilling is present.
 */
package via.rider.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Profile details that prefill the sign-up form, from a deep link or a web login.
 */
public class ProfileDeeplink extends CommonDeeplink {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String password;
    private String promoCode;
    private String country;

    public ProfileDeeplink(String firstName, String lastName, String phone, String email, String password,
                           String promoCode, String country) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.promoCode = promoCode;
        this.country = country;
    }

    public ProfileDeeplink(@NonNull Uri uri) {
        super(uri);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side without the other swaps
     * the fields.
     */
    protected ProfileDeeplink(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        email = in.readString();
        password = in.readString();
        promoCode = in.readString();
        country = in.readString();
    }

    @Override
    protected void parseUri(@NonNull Uri uri) {
        // getQueryParameter gives null for a parameter that is absent, so a missing parameter
        // leaves its field null.
        firstName = uri.getQueryParameter("first_name");
        lastName = uri.getQueryParameter("last_name");
        phone = uri.getQueryParameter("phone");
        email = uri.getQueryParameter("email");
        password = uri.getQueryParameter("password");
        promoCode = uri.getQueryParameter("promo_code");
        country = uri.getQueryParameter("country");
    }

    /**
     * True when the link carries a name, phone or email to prefill.
     */
    public boolean hasProfileDetails() {
        // TextUtils.isEmpty treats null and "" alike, and password, promo code and country do not
        // count: a link with only promo_code gives false.
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)
                || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(promoCode);
        dest.writeString(country);
    }

    /**
     * Android finds a Parcelable's factory by the field name CREATOR, so it has to stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<ProfileDeeplink> CREATOR = new Parcelable.Creator<ProfileDeeplink>() {
        @Override
        public ProfileDeeplink createFromParcel(Parcel in) {
            return new ProfileDeeplink(in);
        }

        @Override
        public ProfileDeeplink[] newArray(int size) {
            return new ProfileDeeplink[size];
        }
    };
}
