/*
 * Decodes QR codes from the back camera's live preview and finishes with the first text it reads.
 * The camera opens only when the preview surface exists, and it can be opened from three places:
 * surfaceCreated, onResume and the permission callback. openCamera does nothing while a camera is
 * already held, so these calls can overlap safely; hasSurface records whether the surface exists.
 * onPause releases the camera, and so does a successful decode, which also plays a beep before
 * handing the text back.
 */
package com.almeren.cartracing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.cartracing.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描: decodes the camera's preview frames and hands the text back in the extra "result",
 * with result code RESULT_CANCELED as the callers read it; Back hands back "none".
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView previewView;
	Camera camera;
	private Camera.Size previewSize;
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame, so onPreviewFrame resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
		// from Android 6 on the camera is granted at run time
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This runs whatever the user chose; if access was refused, Camera.open throws inside
		// openCamera, and that failure is only logged.
		if (hasSurface)
			openCamera(previewView.getHolder());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface can outlive a pause, in which case surfaceCreated does not fire again, so
		// the camera is reopened here.
		if (hasSurface)
			openCamera(previewView.getHolder());
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so that other apps can use it.
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Without this guard a second call would open the camera again while it is still held.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// onPreviewFrame needs the frame size to read its luminance plane.
			previewSize = parameters.getPreviewSize();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e("capture", "camera:" + e.toString());
			// This also releases a camera that opened but failed in a later step.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so that no frame reaches onPreviewFrame after the
			// camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The first width*height bytes of a preview frame are its luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Stopping the preview here keeps later frames from decoding again and handing back a
			// second time.
			closeCamera();
			MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
			if (beep != null) {
				beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The player is released when the beep ends, which may be after the
						// activity has finished.
						mp.release();
					}
				});
				beep.start();
			}
			handBack(result.getText());
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// reset runs after both success and failure, so no state from this frame carries over
			// to the next.
			reader.reset();
		}
	}

	private void handBack(String text) {
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		handBack("none");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the surface gone, onResume must not try to open the camera.
		hasSurface = false;
	}
}
