/*
 * Opens the QR screen from the menu and grants the camera permission it requests. It then reaches
 * into the code scanner by reflection to raise a scanner error from another thread and to feed a
 * generated QR frame to the shadow camera. A decoded code opens its text as a URL in the web
 * screen under the information title, and the scanner is left holding no camera.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.QrCodeFragment;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The QR screen asks for the camera; a scanned code's text opens as a link in the web screen. */
public class QrCodeTest extends AppTestCase {

    @Test
    public void scannedCodeOpensItsLink() throws WriterException, InterruptedException {
        signIn();
        AppCompatActivity activity = MenuTest.openMenu(this);
        click(activity, R.id.qrCodeView);
        Fragment qr = screen(activity);
        assertTrue(qr instanceof QrCodeFragment);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen must ask for the camera and nothing else; the grant is recorded on the
        // application before the result is delivered to the activity.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        Object scanner = ReflectionHelpers.getField(qr, "mCodeScanner");
        // The scanner reports an error from its own thread: the user is told on the UI thread.
        ErrorCallback onError = ReflectionHelpers.getField(scanner, "errorCallback");
        Thread scannerThread = new Thread(() -> onError.onError(new RuntimeException("camera")));
        scannerThread.start();
        scannerThread.join();
        // join ensures the error was raised; idle then runs what the callback posted to the UI
        // thread, the toast.
        idle();
        assertEquals(activity.getString(R.string.qr_code_qr_scan), ShadowToast.getTextOfLatestToast());

        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        String text = "https://theatre.example/qr/42";
        // Encodes the link at 640 × 480, the frame size fed below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // An NV21 frame is a full-size luma plane followed by half as many chroma bytes: 640 × 480
        // × 3 / 2 = 460800. Chroma of 128 means no colour.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i sits at column i % 640 and row i / 640, e.g. i = 1281 is column 1, row 2;
            // dark modules get luma 0 and light ones 255.
            nv21[i] = code.get(i % 640, i / 640) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(nv21);

        waitFor(() -> screen(activity) instanceof InternetLinkFragment);
        assertEquals(text, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.information), ((TextView) activity.findViewById(R.id.titleTextView)).getText());
        // Once the web screen is shown, the scanner's camera field is null.
        assertNull(ReflectionHelpers.getField(scanner, "camera"));
    }
}
