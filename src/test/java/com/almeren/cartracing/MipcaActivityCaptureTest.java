/*
 * Tests of the QR scanner activity, which feed fake camera frames to its preview callback.
 * Starting the scanner means building the activity and then calling surfaceCreated on each
 * callback of the preview's fake holder, which is what lets the camera start its preview. A frame
 * is turned into a QR image made of brightness alone. The tests check that a blank frame leaves
 * the scanner open, that a frame holding a code finishes it with the text and frees the camera,
 * and that Back finishes it with "none".
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.cartracing.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    private MipcaActivityCapture startScanner() {
        // Robolectric's fake surface never calls its callbacks by itself, so the loop below plays
        // the surface being created.
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        return activity;
    }

    /** A 640x480 preview frame (NV21, the preview's default) whose luminance shows the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        // A null text gives an all-clear matrix, a frame with no code at all.
        BitMatrix code = text == null ? new BitMatrix(640, 480) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 stores a full-size luminance plane followed by half as many chroma bytes: 640 * 480
        // = 307200 luminance bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                frame[y * 640 + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
        return frame;
    }

    @Test
    public void previewFrameWithQrCodeHandsBackItsText() throws Exception {
        MipcaActivityCapture activity = startScanner();
        Camera camera = activity.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(null));
        // An unreadable frame is ignored, and the scanner keeps waiting for the next one.
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("G0001234"));
        ShadowActivity scanner = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The test expects RESULT_CANCELED together with the decoded text in the "result" extra.
        assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
        assertEquals("G0001234", scanner.getResultIntent().getStringExtra("result"));
        // The camera has to be released once a code is read.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void backHandsBackNone() {
        MipcaActivityCapture activity = startScanner();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back gives the same result code as a scan, with "none" in place of a code.
        assertEquals("none", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
