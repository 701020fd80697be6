/*
 * Walks a gift notification through the app: from the notification list to its Choose button, then
 * to the gift event list, through the confirm dialog to the result dialog, and back to a disabled
 * button. Saving changes the server's notification object, so the finally block restores it for
 * later tests in the same run.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.Screens.Spectacles.SpectaclesFragment;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.ApiServer;

/** A gift_new notification's Choose lists the gift events, and a confirmed choice goes to gift/save. */
public class GiftPerformanceTest extends AppTestCase {

    @Test
    public void choosingAGiftConfirmsTheNotification() {
        signIn();
        // Takes the second unread gift_new notification of the first account, through skip(1).
        ApiServer.Notification note = server.accounts.get(0).notifications.stream()
                .filter(n -> n.type.equals("gift_new") && n.statusNew).skip(1).findFirst().get();
        try {
            AppCompatActivity activity = launch();
            click(activity, R.id.notifications);
            ListView notes = activity.findViewById(R.id.listView);
            waitFor(() -> notes.getAdapter().getCount() > 0);
            int row = 0;
            while (!((NotificationDto) notes.getAdapter().getItem(row)).uuid.equals(note.uuid)) row++;
            shadowOf(notes).performItemClick(row);
            waitFor(() -> shown(activity.findViewById(R.id.goSpectacleButton)));
            click(activity, R.id.goSpectacleButton);

            assertTrue(screen(activity) instanceof SpectaclesFragment);
            ListView events = activity.findViewById(R.id.listView);
            // The event list has one row more than the server's gifts, and row 1 is taken as the
            // first event.
            waitFor(() -> events.getAdapter().getCount() - 1 == server.gifts.size());
            PosterDto event = (PosterDto) events.getAdapter().getItem(1);
            // Builds a fresh row view from the adapter to click its main button.
            events.getAdapter().getView(1, null, events).findViewById(R.id.mainButton).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.you_shure_choose), shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // ProgressDialog is an AlertDialog, so the latest dialog counts as the result only
            // when it is neither the confirm nor a progress dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(done).getMessage().toString().contains(event.title));
            // The server changes the notification's type when the gift is saved.
            assertEquals("gift_confirm", note.type);

            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(screen(activity) instanceof NotificationFragment);
            Button choose = activity.findViewById(R.id.goSpectacleButton);
            // Back on the notification, the button text changes to the chosen label and the button
            // is disabled.
            waitFor(() -> choose.getText().toString().equals(activity.getString(R.string.spectacle_was_choose)));
            assertFalse(choose.isEnabled());
        } finally {
            // Restores the shared server record even when an assertion fails.
            note.type = "gift_new";
            note.statusNew = true;
        }
    }
}
