package com.mobile.hyt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.hyt.R;

/**
 * A small question dialog: a title and up to two buttons, each shown once it is given a text and a
 * listener. The setters return the dialog, so calls can be chained.
 */
public class MyAlertDialog {
	private final Dialog mDialog;
	private final TextView mTitle;

	public MyAlertDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.dlg_my_alert);
		mTitle = (TextView) mDialog.findViewById(R.id.tv_my_alert_title);
	}

	public MyAlertDialog setTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public String getTitle() {
		return mTitle.getText().toString();
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_my_alert_positive, text, listener);
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_my_alert_negative, text, listener);
	}

	private MyAlertDialog setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) mDialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
