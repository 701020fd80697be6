/*
 * Runs the forgot-password flow from the authorization screen: send opens the restore form, enters
 * an e-mail and taps send. Each test then checks how the server's answer is shown and which screen
 * remains.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.Screens.ForgotPasswordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Restoring a password from the authorization screen. */
public class RestorePasswordTest extends AppTestCase {

    @Test
    public void restoreShowsServerMessageAndGoesBack() {
        AppCompatActivity login = send("anna@example.com");
        // Only the message's ending is matched, so any wording before the address still passes.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("sent to anna@example.com"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen(login) instanceof AuthorizationFragment);
    }

    @Test
    public void unknownEmailShowsServerError() {
        AppCompatActivity login = send("nobody@example.com");
        waitFor(() -> "No account with this e-mail".equals(ShadowToast.getTextOfLatestToast()));

        // The failed send keeps the restore form on screen instead of returning to authorization.
        assertTrue(screen(login) instanceof ForgotPasswordFragment);
    }

    /**
     * Returns the launched activity so the test can inspect its current screen afterwards.
     */
    private AppCompatActivity send(String email) {
        AppCompatActivity login = launch();
        click(login, R.id.forgotPasswordButton);
        type(login, R.id.emailTextField, email);
        click(login, R.id.sendButton);
        return login;
    }
}
