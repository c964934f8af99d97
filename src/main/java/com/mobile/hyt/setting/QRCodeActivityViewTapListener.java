/*
 * Closes the given QRCodeActivity when its photo view is tapped anywhere; the tap coordinates are
 * not used.
 */
package com.mobile.hyt.setting;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class QRCodeActivityViewTapListener implements
		PhotoViewAttacher.OnViewTapListener {

	final QRCodeActivity activity;
	
	QRCodeActivityViewTapListener(QRCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		activity.finish();
	}

}
