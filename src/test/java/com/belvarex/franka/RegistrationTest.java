/*
 * Fills the registration form reached from the authorization screen and checks both server
 * outcomes. Either a new account is made and a dialog leads back to sign in, or the server's error
 * is shown with no account made and the form still open. fillForm types the same name, phone and
 * password each time and varies only the email and the repeated password.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.Screens.RegistrationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration from the authorization screen. */
public class RegistrationTest extends AppTestCase {

    @Test
    public void registrationShowsServerMessageAndGoesBack() {
        AppCompatActivity login = fillForm("taras.reg@example.com", "pass1234");
        // String.valueOf turns a missing message into "null", which simply fails the comparison
        // until the right dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Registration complete, you can sign in now"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        assertTrue(server.accounts.stream().anyMatch(a -> a.email.equals("taras.reg@example.com")
                && a.firstName.equals("Taras") && a.password.equals("pass1234")));
        // Confirming the dialog returns to the authorization screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen(login) instanceof AuthorizationFragment);
    }

    @Test
    public void mismatchedPasswordsShowServerError() {
        AppCompatActivity login = fillForm("ivan.reg@example.com", "other123");
        // The mismatch is reported from the server's answer, and no account may exist afterwards.
        waitFor(() -> "Passwords do not match".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(server.accounts.stream().anyMatch(a -> a.email.equals("ivan.reg@example.com")));
        assertTrue(screen(login) instanceof RegistrationFragment);
    }

    /** Opens registration, fills the form with password pass1234 and the given repeat, and sends it. */
    private AppCompatActivity fillForm(String email, String repeat) {
        // No sign-in here, so launch opens on the screen that has the registration button.
        AppCompatActivity login = launch();
        click(login, R.id.registrationButton);
        type(login, R.id.firstNameTextField, "Taras");
        type(login, R.id.lastNameTextField, "Melnyk");
        type(login, R.id.emailTextField, email);
        type(login, R.id.phoneTextField, "+380631234567");
        type(login, R.id.passwordTextField, "pass1234");
        type(login, R.id.passwordRepeatTextField, repeat);
        click(login, R.id.sendButton);
        return login;
    }
}
