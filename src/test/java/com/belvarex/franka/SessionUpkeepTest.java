/*
 * Checks requests made with a stale session, without a network, and against a server error that
 * has no body. Three tests sign in, alter the stored profile through store and sometimes the
 * server's session list, then launch the app and watch where the poster tab's requests lead. The
 * last test drives a requester by hand against a bare local HTTP server.
 */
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
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Requesters.BaseRequester;
import com.belvarex.franka.ServerAPI.Retrofit.RetrofitAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.api.ApiServer;

/** Session upkeep: the poster tab's requests with a stale session, a request without network, an error without a message. */
public class SessionUpkeepTest extends AppTestCase {

    @Test
    public void expiredAccessTokenIsRenewedBeforeTheRequest() {
        ProfileDto profile = signIn();
        // Unix seconds one minute ago: 1,700,000,060,000 ms gives 1,700,000,060 s, and minus 60
        // gives 1,700,000,000.
        long past = System.currentTimeMillis() / 1000 - 60;
        // The expiry is moved back both on the server and in the stored profile, so both treat the
        // access token as run out.
        server.sessions.stream().filter(s -> s.access.equals(profile.accessToken)).forEach(s -> s.expires = past);
        store(user -> user.accessTokenExpiration = (int) past);

        AppCompatActivity main = launch();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 1);

        ProfileDB user = ProfileModel.shared().getUser(null);
        // A renewed session must replace the access token, and the new refresh token and a later
        // expiry must be stored with it.
        assertNotEquals(profile.accessToken, user.accessToken);
        ApiServer.Session session = server.sessions.stream().filter(s -> s.access.equals(user.accessToken)).findFirst().get();
        assertEquals(session.refresh, user.refreshToken);
        assertTrue(user.accessTokenExpiration > past);
    }

    @Test
    public void refusedRefreshSignsOut() {
        signIn();
        store(user -> {
            // An expiry of 1, one second after the epoch, is long past, and the refresh token is
            // set to one the server should refuse.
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
        // Only the access token is changed; the rest of the session stays as signIn left it.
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
        // With a null active network the device looks offline to the app before anything is sent.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.emailTextField, "anna@example.com");
        type(login, R.id.passwordTextField, "secret12");
        click(login, R.id.authorizeButton);

        // This is checked right after the click with no wait, so the message must appear during
        // the tap itself.
        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonModel.shared().getAuthorized());
    }

    @Test
    public void errorWithoutAMessageShowsTryLater() throws IOException {
        // Port 0 lets the system choose a free loopback port, which is read back later through
        // getAddress.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", x -> {
            // A length of -1 sends the 500 status with no body, so there is no error message to
            // read.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        bare.start();
        try {
            AppCompatActivity login = launch();
            RetrofitAPI api = new Retrofit.Builder().baseUrl("http://localhost:" + bare.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitAPI.class);
            new BaseRequester<MessageDto>() {
                {
                    // The instance initializer hands the logout call and the login activity to
                    // initRequester before doRequest runs.
                    initRequester(api.logout(), login, false, true);
                }

                @Override
                public void success(MessageDto body) {
                }
            }.doRequest();
            waitFor(() -> login.getString(R.string.try_later).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is stopped in finally with no delay, so the port is freed even when the
            // wait fails.
            bare.stop(0);
        }
    }

    /** Writes the signed-in user's stored profile as the app would, in a store transaction. */
    private static void store(Consumer<ProfileDB> change) {
        // This reads the record the app itself uses. The change must go between begin and commit,
        // and a change that throws leaves the transaction open.
        ProfileDB user = ProfileModel.shared().getUser(null);
        RealmModel.realm.beginTransaction();
        change.accept(user);
        RealmModel.realm.commitTransaction();
    }
}
