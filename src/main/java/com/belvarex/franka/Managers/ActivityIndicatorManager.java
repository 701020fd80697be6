package com.belvarex.franka.Managers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.belvarex.franka.MyApplication;

/**
 * Modal progress indicator over the current activity. The dialog is built on show, so the
 * indicator may be created before its activity; Back cancels it only when a delegate is given.
 */
public class ActivityIndicatorManager {

    public interface ProgressDialogDelegate {
        void onCancel();
    }

    private ProgressDialogDelegate delegate;
    private ProgressDialog progressDialog;

    public ActivityIndicatorManager(ProgressDialogDelegate delegate) {
        this.delegate = delegate;
    }

    public void show() {
        progressDialog = new ProgressDialog(MyApplication.context);
        progressDialog.setCancelable(delegate != null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                delegate.onCancel();
            }
        });
        progressDialog.show();
    }

    public void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
