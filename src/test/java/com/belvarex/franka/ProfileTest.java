/*
 * Signs in, opens the profile from the menu, and checks that it is read-only until edited, that
 * save reaches both the server's account and the profile stored on the phone, that cancel brings
 * back the saved values, and that a password change reaches the server. Both tests find the server
 * account by the signed-in uuid and restore its fields in finally, since the server's accounts
 * outlive each test.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Realm.RealmModel;
import com.belvarex.franka.Screens.ProfileFragment;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import org.junit.Test;

import standin.api.ApiServer;

/** The stored profile read-only; edit and save, cancel, and a password change reach the server. */
public class ProfileTest extends AppTestCase {

    @Test
    public void editSaveCancelAndChangePassword() {
        ProfileDto profile = signIn();
        ApiServer.Account account = server.accounts.stream().filter(a -> a.uuid.equals(profile.uuid)).findFirst().get();
        AppCompatActivity activity = MenuTest.openMenu(this);
        click(activity, R.id.profileView);
        assertTrue(screen(activity) instanceof ProfileFragment);
        TextView firstName = activity.findViewById(R.id.firstNameTextField);
        assertEquals("Anna", firstName.getText().toString());
        assertFalse(firstName.isEnabled());
        // The password fields stay hidden until their own edit button is pressed.
        assertFalse(shown(activity.findViewById(R.id.passwordViews)));
        try {
            click(activity, R.id.editProfileButton);
            assertTrue(firstName.isEnabled());
            type(activity, R.id.firstNameTextField, "Hanna");
            click(activity, R.id.saveButton);
            waitFor(() -> !firstName.isEnabled());
            assertEquals("Hanna", account.firstName);
            // The profile stored on the phone, read through ProfileModel, carries the new name as
            // well as the server.
            assertEquals("Hanna", ProfileModel.shared().getUser(null).firstName);

            click(activity, R.id.editProfileButton);
            type(activity, R.id.firstNameTextField, "Olga");
            // Cancel drops the unsaved text and returns the field to read-only.
            click(activity, R.id.cancelButton);
            assertEquals("Hanna", firstName.getText().toString());
            assertFalse(firstName.isEnabled());

            click(activity, R.id.editPasswordButton);
            assertTrue(shown(activity.findViewById(R.id.passwordViews)));
            // Old password, new one and its repeat; the old one is the account's current password,
            // which finally restores.
            type(activity, R.id.passwordOldTextField, "secret12");
            type(activity, R.id.passwordTextField, "secret34");
            type(activity, R.id.passwordRepeatTextField, "secret34");
            click(activity, R.id.saveButton);
            waitFor(() -> account.password.equals("secret34"));
            // After the change, the screen returns to the profile views.
            waitFor(() -> shown(activity.findViewById(R.id.profileViews)));
        } finally {
            account.firstName = "Anna";
            account.password = "secret12";
        }
    }

    @Test
    public void savedProfileIsStoredWhenNoneIsOnThePhone() throws InterruptedException {
        ProfileDto profile = signIn();
        ApiServer.Account account = server.accounts.stream().filter(a -> a.uuid.equals(profile.uuid)).findFirst().get();
        AppCompatActivity activity = MenuTest.openMenu(this);
        click(activity, R.id.profileView);
        click(activity, R.id.editProfileButton);
        type(activity, R.id.firstNameTextField, "Inna");
        try {
            // Clicked directly; the loop below then polls the server on the test thread, without
            // running the UI looper, until the new name has arrived.
            activity.findViewById(R.id.saveButton).performClick();
            while (!account.firstName.equals("Inna")) Thread.sleep(10);
            // The stored profile is gone by the time the server's answer is handled.
            RealmModel.realm.beginTransaction();
            ProfileModel.shared().getUser(null).deleteFromRealm();
            RealmModel.realm.commitTransaction();
            // The field turns read-only once the answer is handled, and by then a profile with the
            // saved name is stored again.
            waitFor(() -> !activity.findViewById(R.id.firstNameTextField).isEnabled());
            assertEquals("Inna", ProfileModel.shared().getUser(null).firstName);
        } finally {
            account.firstName = "Anna";
        }
    }
}
