/*
 * Encodes the "code" extra into a SIZE x SIZE QR matrix with ZXing and copies it pixel by pixel
 * into a bitmap for the image view. It then hides the progress view and lets PhotoViewAttacher
 * handle zoom and taps.
 */
package com.mobile.hyt.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobile.hyt.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the "code" extra (a device serial, from DevAboutActivity) as a QR image; a tap closes it.
 */
public class QRCodeActivity extends Activity {

	/**
	 * Edge of the square bitmap in pixels; the matrix is asked for at the same size, so the copy
	 * loop indexes both alike.
	 */
	static final int SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		ImageView image = (ImageView) findViewById(R.id.iv_qrcode);
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(getIntent().getStringExtra("code"),
					BarcodeFormat.QR_CODE, SIZE, SIZE);
		} catch (Exception e) {
			// No code (or one too long for a QR image): nothing to show.
			finish();
			// Returning keeps the rest of onCreate from running without a matrix.
			return;
		}
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major order: pixel (x, y) lands at y * SIZE + x.
				pixels[y * SIZE + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		image.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
		findViewById(R.id.pb_qrcode).setVisibility(View.GONE);
		// The tap listener is given the activity.
		new PhotoViewAttacher(image).setOnViewTapListener(new QRCodeActivityViewTapListener(this));
	}
}
