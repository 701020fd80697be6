// Stand-in for the code scanner: opens the camera and decodes its preview frames with zxing on its own thread.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CodeScanner {

    private final SurfaceHolder holder;
    /**
     * A MultiFormatReader with no hints tries every format it supports. Unlike the library's
     * CodeScanner, this stub has no setters for formats, scan mode, autofocus or flash.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private Camera camera;
    private ExecutorService decoder;
    private boolean surfaceReady;
    // Set while a frame is being decoded, so frames in between are skipped; stays set after a result.
    private volatile boolean decoding;

    public CodeScanner(Context context, CodeScannerView view) {
        holder = view.surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceReady = true;
                showPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                surfaceReady = false;
            }
        });
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void startPreview() {
        if (camera != null) {
            return;
        }
        decoder = Executors.newSingleThreadExecutor();
        decoding = false;
        try {
            camera = Camera.open();
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback((frame, previewCamera) -> {
                if (!decoding) {
                    decoding = true;
                    decoder.execute(() -> decode(frame, size.width, size.height));
                }
            });
            // The preview starts once a surface is set, which showPreview does when it exists.
            camera.startPreview();
            showPreview();
        } catch (RuntimeException e) {
            releaseResources();
            errorCallback.onError(e);
        }
    }

    public void releaseResources() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        decoder.shutdown();
    }

    private void showPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            errorCallback.onError(e);
        }
    }

    // frame is NV21: its first width * height bytes are the luminance plane.
    private void decode(byte[] frame, int width, int height) {
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))));
            decodeCallback.onDecoded(result);
        } catch (NotFoundException e) {
            decoding = false;
        }
    }
}
