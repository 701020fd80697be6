/*
 * Signs in, opens Feedback from the menu, fills both fields and sends. It then checks what the
 * test server received, that the fields were cleared and the toast that was shown.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Screens.FeedbackFragment;
import com.jaredrummler.android.device.DeviceName;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiServer;

/** Feedback/send carries the text plus app version, device and Android version; the fields clear. */
public class FeedbackTest extends AppTestCase {

    @Test
    public void sendsFeedbackWithDeviceInfo() {
        signIn();
        AppCompatActivity activity = MenuTest.openMenu(this);
        click(activity, R.id.feedbackView);
        assertTrue(screen(activity) instanceof FeedbackFragment);
        type(activity, R.id.subjectTextView, "Seats");
        type(activity, R.id.messageTextView, "Please add row numbers");
        // Entries before this send are counted, so remove(sent) takes this test's entry and leaves
        // the server's list as it was.
        int sent = server.feedback.size();
        click(activity, R.id.sendButton);
        // The message field emptying marks the send as finished.
        waitFor(() -> ((TextView) activity.findViewById(R.id.messageTextView)).length() == 0);

        ApiServer.Feedback feedback = server.feedback.remove(sent);
        assertEquals("anna@example.com", feedback.email);
        assertEquals("Seats", feedback.subject);
        // The body starts with the typed text, and app version, device name and Android release
        // each end with a newline.
        assertTrue(feedback.message, feedback.message.startsWith("Please add row numbers\n"));
        assertTrue(feedback.message, feedback.message.contains("app version: 1.0\n"));
        assertTrue(feedback.message, feedback.message.contains(DeviceName.getDeviceName() + "\n"));
        assertTrue(feedback.message, feedback.message.contains("Android: " + Build.VERSION.RELEASE + "\n"));
        assertEquals(0, ((TextView) activity.findViewById(R.id.subjectTextView)).length());
        assertEquals("Thank you, your message was sent", ShadowToast.getTextOfLatestToast());
    }
}
