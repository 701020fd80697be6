/*
 * Drives sign-in from the authorization screen. The e-mail tests type credentials and tap the
 * authorize button, then check either the stored profile, the authorized flag and the server's
 * sessions, or the server's error toast. The Google tests tap the Google button and answer its
 * sign-in intent through googleResult, either with an account that lacks a phone or with no data
 * at all.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Realm.ProfileDB;
import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.Screens.ComplitleRegistrationForGoogleFragment;
import com.belvarex.franka.Screens.Poster.PosterFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in with e-mail and password, and with Google, from the authorization screen. */
public class SignInTest extends AppTestCase {

    @Test
    public void emailSignInStoresSessionAndOpensMain() {
        AppCompatActivity login = launch();
        type(login, R.id.emailTextField, "anna@example.com");
        type(login, R.id.passwordTextField, "secret12");
        click(login, R.id.authorizeButton);
        // peekNextStartedActivity leaves the intent queued for later calls.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        ProfileDB user = ProfileModel.shared().getUser(null);
        assertTrue(CommonModel.shared().getAuthorized());
        assertEquals("anna@example.com", user.email);
        // The stored access token, refresh token and expiry must all match one and the same server
        // session.
        assertTrue(server.sessions.stream().anyMatch(s -> s.access.equals(user.accessToken)
                && s.refresh.equals(user.refreshToken) && s.expires == user.accessTokenExpiration));
        AppCompatActivity main = follow(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(screen(main) instanceof PosterFragment);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() {
        AppCompatActivity login = launch();
        type(login, R.id.emailTextField, "anna@example.com");
        type(login, R.id.passwordTextField, "wrong");
        click(login, R.id.authorizeButton);
        waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(CommonModel.shared().getAuthorized());
        // getNextStartedActivity gives null here only if the login activity started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(screen(login) instanceof AuthorizationFragment);
    }

    @Test
    public void googleAccountWithoutPhoneCompletesRegistration() {
        AppCompatActivity login = launch();
        // The result carries the account's e-mail and ID token as intent extras.
        googleResult(login, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "olena.google@example.com")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
        // This account needs the completion form before sign-in ends, so the phone is typed there.
        waitFor(() -> screen(login) instanceof ComplitleRegistrationForGoogleFragment);
        type(login, R.id.phoneTextField, "+380671112233");
        click(login, R.id.sendButton);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("+380671112233", ProfileModel.shared().getUser(null).phone);
        // The server account must now hold the phone typed into the form.
        assertTrue(server.accounts.stream().anyMatch(a -> a.email.equals("olena.google@example.com")
                && a.phone.equals("+380671112233")));
        assertTrue(follow(login) instanceof MainActivity);
    }

    @Test
    public void cancelledGoogleSignInShowsTryLater() {
        AppCompatActivity login = launch();
        googleResult(login, null);

        // This is checked without waiting, because googleResult has already called idle, so the
        // toast must already be up.
        assertEquals(login.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(login) instanceof AuthorizationFragment);
    }

    /** Taps the Google button and answers the sign-in intent it starts with the given result. */
    private static void googleResult(AppCompatActivity login, Intent result) {
        click(login, R.id.authorizeByGoogleButton);
        // getNextStartedActivity also removes the intent, so it is taken only once.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.getAction());
        // A null result stands for a cancel and is sent as RESULT_CANCELED with no data; any
        // intent is delivered with RESULT_OK.
        shadowOf(login).receiveResult(started, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }
}
