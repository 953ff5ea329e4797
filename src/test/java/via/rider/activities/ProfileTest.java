/*
 * Tests of ProfileActivity and the screens it opens. Each test logs the seeded rider in with
 * Riders.logIn, opens the profile either directly or from MapActivity's drawer, then changes
 * something and checks the backend's rider record for the change. Child screens are reached with
 * Screens.next or nextIntent; where a parent needs a child's result, the test hands it over itself
 * with receiveResult, in the order Android would. Server calls finish asynchronously, so every
 * check of the backend that follows a click or toggle without a dialog waits through
 * BackendRule.waitFor.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.testing.Screens.dialogMessage;
import static via.rider.testing.Screens.enterCode;
import static via.rider.testing.Screens.next;
import static via.rider.testing.Screens.nextIntent;
import static via.rider.testing.Screens.pressInDialog;
import static via.rider.testing.Screens.row;
import static via.rider.testing.Screens.type;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dc.micro_transit.R;
import via.rider.model.MenuItemType;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Riders;

/** The profile screen, editing the name and the phone, changing the password and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Waits until the name view shows the seeded rider's full name, which marks the profile as
     * loaded from the backend rather than only inflated.
     */
    private ProfileActivity openProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        BackendRule.waitFor("the profile", () -> "Noa Cohen".equals(
                ((TextView) profile.findViewById(R.id.tvName)).getText().toString()));
        return profile;
    }

    @Test
    public void profileShowsTheAccountAndSavesWheelchairMailingAndResend() {
        // The rider is logged in up front because the profile is opened directly, without going
        // through the login screen.
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();

        ((CompoundButton) profile.findViewById(R.id.wavToggle)).setChecked(true);
        // Boolean.TRUE.equals stays false while the field is missing or null, so the wait keeps
        // going until the save reaches the backend.
        BackendRule.waitFor("wheelchair saved", () -> Boolean.TRUE.equals(backend.get().getRider("noa@example.com").get("wav")));

        ((CompoundButton) profile.findViewById(R.id.subcribeEmailToggle)).setChecked(true);
        BackendRule.waitFor("mailing list saved", () -> Boolean.TRUE.equals(backend.get().getRider("noa@example.com").get("mailing_list")));

        profile.findViewById(R.id.btnResendEmail).performClick();
        // Integer.valueOf(1).equals requires exactly one resend, stored as an Integer; a second
        // resend for one click would keep the wait from ending.
        BackendRule.waitFor("e-mail resent", () -> Integer.valueOf(1).equals(backend.get().getRider("noa@example.com").get("email_resends")));
    }

    @Test
    public void editTheNameFromTheProfile() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();
        // Tapping the name row opens EditAccountInfoActivity on the name.
        profile.findViewById(R.id.llName).performClick();

        EditAccountInfoActivity edit = next(profile, EditAccountInfoActivity.class);
        type(edit, R.id.first_name, "Noam");
        edit.findViewById(R.id.btnAction).performClick();

        // The editor finishes only after the server's reply, so its result code is read after this
        // wait.
        BackendRule.waitFor("the editor to close", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Noam", backend.get().getRider("noa@example.com").get("first_name"));
    }

    @Test
    public void changeThePasswordFromTheProfile() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.change_password_link).performClick();

        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        type(change, R.id.etCurrentPassword, "secret1");
        type(change, R.id.etNewPassword, "secret2");
        change.findViewById(R.id.tvNext).performClick();
        // The change is confirmed in a dialog; the positive button sends it on.
        pressInDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(change.isFinishing());
        assertEquals("secret2", backend.get().getRider("noa@example.com").get("password"));
        // The app keeps working with the new token the server issued.
        assertEquals(backend.get().getRider("noa@example.com").get("token"),
                new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get().getAuthToken());
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndShown() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.change_password_link).performClick();

        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        type(change, R.id.etCurrentPassword, "guess12");
        type(change, R.id.etNewPassword, "secret2");
        change.findViewById(R.id.tvNext).performClick();

        assertEquals("The current password is wrong", dialogMessage());
        // The backend still holds the old password, so a refused change leaves the account as it
        // was.
        assertEquals("secret1", backend.get().getRider("noa@example.com").get("password"));
    }

    @Test
    public void logOutFromTheProfileOpenedInTheDrawer() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        // The map is built with the rider logged in, and the drawer selection is called directly
        // with a null second argument in place of tapping the side menu.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        map.get().onDrawerItemSelected(MenuItemType.EDIT_PROFILE, null);
        Intent profileIntent = nextIntent(map.get(), ProfileActivity.class);
        // Pausing and stopping the map as the profile covers it lets restart and resume below
        // follow Android's lifecycle order.
        map.pause().stop();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();

        profile.findViewById(R.id.btnLogout).performClick();
        pressInDialog(DialogInterface.BUTTON_POSITIVE);
        // Logging out ends the session on the server, seen as the backend clearing the rider's
        // token.
        BackendRule.waitFor("the server session to end", () -> backend.get().getRider("noa@example.com").get("token") == null);
        assertTrue(profile.isFinishing());

        // As Android returns to the map: restarted, handed the result, then resumed.
        map.restart();
        // Only the profile's result code is handed back, with no data intent, matching what the
        // map needs to react to the logout.
        shadowOf(map.get()).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
        map.resume();
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
        // With the credentials gone, the resumed map sends the rider to HomeActivity.
        nextIntent(map.get(), HomeActivity.class);
    }

    @Test
    public void changeThePhoneWithItsSmsCode() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.llPhoneNumber).performClick();

        EditAccountInfoActivity edit = next(profile, EditAccountInfoActivity.class);
        // The number is typed without a country code; the app sends it as +12125550188, under
        // which the backend issues the code.
        type(edit, R.id.cell_phone, "2125550188");
        edit.findViewById(R.id.btnAction).performClick();

        Intent verifyIntent = nextIntent(edit, EnterVerificationCodeActivity.class);
        EnterVerificationCodeActivity verify = Robolectric.buildActivity(EnterVerificationCodeActivity.class, verifyIntent).setup().get();
        // The code is read from the backend under the full +1 number.
        enterCode(verify, backend.get().getIssuedVerificationCode("+12125550188"));
        BackendRule.waitFor("the code screen to close", verify::isFinishing);
        // The edit screen started the code screen, so it gets the code screen's result by hand,
        // and only then finishes.
        shadowOf(edit).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        assertTrue(edit.isFinishing());
        // Stripping every character but '+' and digits ignores how the backend formats the stored
        // phone, e.g. "+1 212-555-0188" becomes "+12125550188".
        assertEquals("+12125550188", String.valueOf(backend.get().getRider("noa@example.com").get("phone")).replaceAll("[^+\\d]", ""));
    }

    @Test
    public void addABusinessProfilePaidByTheSavedCard() {
        Riders.logIn(backend.get(), "noa@example.com", "secret1");
        ProfileActivity profile = openProfile();
        // The first row of the profiles list opens AddProfileActivity.
        row(profile.findViewById(R.id.rvProfiles), 0).performClick();

        AddProfileActivity add = next(profile, AddProfileActivity.class);
        type(add, R.id.etEmail, "noa@work.example.com");
        add.findViewById(R.id.tvNext).performClick();

        ChangePaymentMethodActivity pay = next(add, ChangePaymentMethodActivity.class);
        // Picking the first saved card pays for the new profile.
        row(pay.findViewById(R.id.rvCards), 0).performClick();
        pay.findViewById(R.id.btnCreate).performClick();

        BackendRule.waitFor("the payment screen to close", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Two personas are expected on the rider's record once the business profile is added.
        assertEquals(2, backend.get().getRider("noa@example.com").get("personas"));
    }
}
