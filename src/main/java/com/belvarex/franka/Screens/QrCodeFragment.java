/*
 * Scans QR codes with the camera and opens the decoded text as a web page inside the app.
 * onCreateView builds the CodeScanner and checks the camera permission. The preview starts in
 * onResume only once permission is known to be granted, or in onRequestPermissionsResult when the
 * user grants it, and onPause releases the camera. A decoded result is moved to the UI thread and
 * handed to InternetLinkFragment through its static fields before navigating.
 */
package com.belvarex.franka.Screens;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;

public class QrCodeFragment extends BaseFragment {

    private CodeScanner mCodeScanner;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the camera
     * prompt.
     */
    private static final int RC_PERMISSION = 10;
    /**
     * Guards startPreview in onResume so the camera is not opened before access is granted.
     */
    private boolean mPermissionGranted;

    public QrCodeFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MyApplication.forDetectAppTerminated == null) {
            goTo(MyApplication.Screen.authorization);
            return;
        }

        ((MainActivity)MyApplication.context).setTitle(true, R.string.qr_code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        initViews(view);
        initQrScanner();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On first display without permission this is false, and the preview instead starts from
        // the permission callback.
        if (mPermissionGranted)
            mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // Releases the camera before the fragment pauses; onResume starts the preview again.
        mCodeScanner.releaseResources();
        super.onPause();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    // MARK: - Init

    private CodeScannerView scannerView;

    private void initViews(View view) {
        scannerView = view.findViewById(R.id.scannerView);
    }

    private void initQrScanner() {
        final Activity activity = getActivity();
        mCodeScanner = new CodeScanner(activity, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The result is handled on the UI thread because openQrContent reads resources and
                // navigates.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openQrContent(result.getText());
                    }
                });
            }
        });

        mCodeScanner.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(@NonNull Exception error) {
                // The scanner reports errors on its own thread; a toast needs the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.qr_code_qr_scan, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Below API level M the camera permission is granted at install, so scanning is allowed
        // directly. From M on, it is checked at run time and requested if missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(MyApplication.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
                return;
            } else {
                mPermissionGranted = true;
            }
        } else
            mPermissionGranted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMISSION:
                // An empty grantResults, as when the prompt is interrupted, counts as denied; with
                // a single PERMISSION_GRANTED the preview starts at once.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionGranted = true;
                    mCodeScanner.startPreview();
                } else
                    mPermissionGranted = false;
                break;
        }
    }

    private void openQrContent(String url) {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "qrscaner_open_content", null);

        // The scanned text is used as the URL as is, shown under the information title, with
        // isToken false; these statics must be set before goTo.
        InternetLinkFragment.url = url;
        InternetLinkFragment.title = getResources().getString(R.string.information);
        InternetLinkFragment.isToken = false;
        goTo(MyApplication.Screen.internetLink);
    }
}
