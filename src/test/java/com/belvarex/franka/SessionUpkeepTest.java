package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Realm.ProfileDB;
import com.belvarex.franka.Realm.RealmModel;
import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import standin.api.ApiServer;

/** J22: session upkeep: the poster tab's requests with a stale session, and a request without network. */
public class SessionUpkeepTest extends AppTestCase {

    @Test
    public void expiredAccessTokenIsRenewedBeforeTheRequest() {
        ProfileDto profile = signIn();
        long past = System.currentTimeMillis() / 1000 - 60;
        server.sessions.stream().filter(s -> s.access.equals(profile.accessToken)).forEach(s -> s.expires = past);
        store(user -> user.accessTokenExpiration = (int) past);

        AppCompatActivity main = launch();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 1);

        ProfileDB user = ProfileModel.shared().getUser(null);
        assertNotEquals(profile.accessToken, user.accessToken);
        ApiServer.Session session = server.sessions.stream().filter(s -> s.access.equals(user.accessToken)).findFirst().get();
        assertEquals(session.refresh, user.refreshToken);
        assertTrue(user.accessTokenExpiration > past);
    }

    @Test
    public void refusedRefreshSignsOut() {
        signIn();
        store(user -> {
            user.accessTokenExpiration = 1;
            user.refreshToken = "revoked";
        });

        AppCompatActivity main = launch();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertFalse(CommonModel.shared().getAuthorized());
        assertTrue(screen(follow(main)) instanceof AuthorizationFragment);
    }

    @Test
    public void unauthorizedShowsSignInAgainWhoseOkGoesToLogin() {
        signIn();
        store(user -> user.accessToken = "stale");

        AppCompatActivity main = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(R.string.authorize_again)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(CommonModel.shared().getAuthorized());
        assertTrue(follow(main) instanceof LoginActivity);
    }

    @Test
    public void noNetworkShowsItsMessage() {
        AppCompatActivity login = launch();
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.emailTextField, "anna@example.com");
        type(login, R.id.passwordTextField, "secret12");
        click(login, R.id.authorizeButton);

        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonModel.shared().getAuthorized());
    }

    /** Writes the signed-in user's stored profile as the app would, in a store transaction. */
    private static void store(Consumer<ProfileDB> change) {
        ProfileDB user = ProfileModel.shared().getUser(null);
        RealmModel.realm.beginTransaction();
        change.accept(user);
        RealmModel.realm.commitTransaction();
    }
}
