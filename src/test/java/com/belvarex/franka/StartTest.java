/*
 * Launches the app from a fresh state and after signIn, and checks which activity and first screen
 * come up. A fresh install lands on authorization, signed out, with push notifications on. A
 * signed-in user lands on MainActivity with the poster tab selected and its list filled.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.Screens.Poster.PosterFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The launcher intent opens the authorization screen, or the poster tab once signed in. */
public class StartTest extends AppTestCase {

    @Test
    public void freshInstallStartsOnAuthorization() {
        AppCompatActivity activity = launch();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(screen(activity) instanceof AuthorizationFragment);
        assertTrue(shown(activity.findViewById(R.id.authorizeButton)));
        assertFalse(CommonModel.shared().getAuthorized());
        // Push notifications are on before any setting has been stored.
        assertTrue(SettingsModel.shared().getPushNotificationEnabled(null));
    }

    @Test
    public void signedInUserStartsOnPosterTab() {
        signIn();

        AppCompatActivity activity = launch();

        assertTrue(activity instanceof MainActivity);
        assertTrue(screen(activity) instanceof PosterFragment);
        assertEquals(R.id.poster, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        ListView list = activity.findViewById(R.id.listView);
        // The test ends only once the poster list holds more than one row.
        waitFor(() -> list.getAdapter().getCount() > 1);
    }
}
