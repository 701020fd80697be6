/*
 * Signs in, opens the menu and fires its log-out item. It then checks that the authorized flag
 * drops, that the old access token has no session left on the server, and that both the current
 * flow and a fresh launch land on login.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import org.junit.Test;

/** Menu → log out ends the session on the server and returns to authorization, also at the next start. */
public class SignOutTest extends AppTestCase {

    @Test
    public void logoutReturnsToAuthorization() {
        ProfileDto profile = signIn();
        AppCompatActivity main = MenuTest.openMenu(this);

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.logout, 0);
        waitFor(() -> !CommonModel.shared().getAuthorized());

        assertFalse(server.sessions.stream().anyMatch(s -> s.access.equals(profile.accessToken)));
        AppCompatActivity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(screen(login) instanceof AuthorizationFragment);
        assertTrue(launch() instanceof LoginActivity);
    }
}
