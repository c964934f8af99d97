/*
 * Opens the camera once the preview surface exists and asks for one frame at a time. Each frame is
 * decoded, and a failed decode asks for the next one, so at most one frame is handled at a time.
 * The first decoded text ends the activity with RESULT_OK, and leaving the surface releases the
 * camera.
 */
package com.mobile.hyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mobile.hyt.R;

/**
 * Scans a QR code: the camera previews on the screen's surface and each frame is read until one
 * holds a code, whose text goes back as the result (extra core_result).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private Camera mCamera;
	/**
	 * Read once when the camera opens; every frame is decoded with these dimensions.
	 */
	private Camera.Size mSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
		findViewById(R.id.iv_capture_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives null on a device without a back camera; the next call then
			// throws, and the catch below handles it.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mSize = mCamera.getParameters().getPreviewSize();
			// One frame only; onPreviewFrame re-arms this after each failed read.
			mCamera.setOneShotPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// No back camera, or it is in use.
			Toast.makeText(this, R.string.a8add_camera_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Clears any pending frame callback before stopping and releasing; the null below
			// keeps a second call from releasing again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** A preview frame (NV21: its first width x height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// Decodes the full frame, uncropped and not mirrored, from its luminance plane.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, mSize.width, mSize.height, 0, 0,
							mSize.width, mSize.height, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("core_result", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: read the next one.
			camera.setOneShotPreviewCallback(this);
		}
	}
}
