/*
 * Exercises the settings screen, opened from the menu after a real sign-in. The push switch is
 * checked against the server account's token map, keyed by platform and device, through accepted,
 * refused and offline changes. The order switches and the font slider are then checked against
 * SettingsModel, and the poster tab's title size against the stored font size.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiServer;

/** The push switch sends or deletes the messaging token; order switches and font size are stored and used. */
public class SettingsTest extends AppTestCase {

    @Test
    public void switchesAndFontSize() {
        ProfileDto profile = signIn();
        ApiServer.Account account = server.accounts.stream().filter(a -> a.uuid.equals(profile.uuid)).findFirst().get();
        // This is the key the server files this device's messaging token under: "android;"
        // followed by the device uuid.
        String agent = "android;" + CommonModel.shared().getDeviceUuid(null);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        AppCompatActivity activity = MenuTest.openMenu(this);
        try {
            // The token has to reach the server before the switch is used, or the first turn-off
            // would find nothing to delete.
            waitFor(() -> token.equals(account.tokens.get(agent)));
            click(activity, R.id.settingsView);
            Switch push = activity.findViewById(R.id.pushSwitch);
            assertTrue(push.isChecked());

            push.performClick();
            waitFor(() -> !SettingsModel.shared().getPushNotificationEnabled(null));
            assertFalse(account.tokens.containsKey(agent));
            push.performClick();
            waitFor(() -> SettingsModel.shared().getPushNotificationEnabled(null));
            assertEquals(token, account.tokens.get(agent));

            // Refused: no token on file to delete, so the switch turns back on, and nothing more is sent.
            account.tokens.remove(agent);
            push.performClick();
            waitFor(() -> "No messaging token on file".equals(ShadowToast.getTextOfLatestToast()));
            // settles shows that no retry keeps posting work after the refusal.
            assertTrue(settles());
            assertTrue(push.isChecked());
            assertTrue(SettingsModel.shared().getPushNotificationEnabled(null));
            assertFalse(account.tokens.containsKey(agent));

            // No network: turning it off, then on, fails once and the switch turns back as it was.
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network info is kept so the network can be restored after each offline step.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            ShadowConnectivityManager network = shadowOf(connectivity);
            network.setActiveNetworkInfo(null);
            push.performClick();
            assertTrue(settles());
            assertTrue(push.isChecked());
            // The token goes back on the server so the next, online, turn-off is accepted.
            account.tokens.put(agent, token);
            network.setActiveNetworkInfo(online);
            push.performClick();
            waitFor(() -> !SettingsModel.shared().getPushNotificationEnabled(null));
            network.setActiveNetworkInfo(null);
            // This time the failed change is a turn-on, so the switch stays off.
            push.performClick();
            assertTrue(settles());
            assertFalse(push.isChecked());
            assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            network.setActiveNetworkInfo(online);
        } finally {
            // The token is taken off the account even when an assertion fails, so the account ends
            // without this device's entry.
            account.tokens.remove(agent);
        }

        activity.findViewById(R.id.orderSaveSwitch).performClick();
        activity.findViewById(R.id.orderDeleteSwitch).performClick();
        // One click each turned both settings off, so both were on before.
        assertFalse(SettingsModel.shared().getAutoSaveOrderEnabled(null));
        assertFalse(SettingsModel.shared().getAutoDeleteOrderEnabled(null));
        SeekBar fontSize = activity.findViewById(R.id.fontSizeSlider);
        // A progress of 5 reads back as a font size of 12, while 20 reads back unchanged as 20.
        fontSize.setProgress(5);
        assertEquals(12f, SettingsModel.shared().getFontSize(), 0);
        fontSize.setProgress(20);
        assertEquals(20f, SettingsModel.shared().getFontSize(), 0);

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.poster);
        idle();
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.findViewById(R.id.titleLabel) != null);
        // With the stored size at 20, a title is expected at 22 sp, converted to pixels with the
        // display metrics; the 0.01 tolerance allows for float rounding.
        float sp22 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
        assertEquals(sp22, ((TextView) list.findViewById(R.id.titleLabel)).getTextSize(), 0.01);
    }

    /** Runs the main looper's tasks, a bounded number of them, and tells whether it came to rest. */
    private static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks run; a looper still busy after that, such as one fed by a repeating
        // retry, makes settles return false.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        return looper.isIdle();
    }
}
