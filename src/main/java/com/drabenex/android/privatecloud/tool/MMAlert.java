package com.drabenex.android.privatecloud.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.drabenex.android.smartRC.R;

/**
 * Dialogs that are already showing when returned. The OK button runs the caller's listener and
 * leaves closing the dialog to it; Cancel closes it.
 */
public class MMAlert {

	public static Dialog showEnsumeAlert(Context context, String title, String msg, View.OnClickListener onOk) {
		return show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg), onOk);
	}

	public static Dialog showEnsumeAlert(Context context, String msg, View.OnClickListener onOk) {
		return show(new AlertDialog.Builder(context).setMessage(msg), onOk);
	}

	/** A dialog with one text field, R.id.editText1. */
	public static Dialog showSendGiftAlert(Context context, String title, View.OnClickListener onOk) {
		// With no parent, the view belongs to the dialog alone.
		View view = LayoutInflater.from(context).inflate(R.layout.cloud_edit_dialog, null);
		// Hides the confirmation field and leaves only R.id.editText1.
		view.findViewById(R.id.re_editText1).setVisibility(View.GONE);
		return show(new AlertDialog.Builder(context).setTitle(title).setView(view), onOk);
	}

	/** A dialog with a password and its confirmation, R.id.editText1 and R.id.re_editText1. */
	public static Dialog showEditInfoAlert(Context context, View.OnClickListener onOk) {
		View view = LayoutInflater.from(context).inflate(R.layout.cloud_edit_dialog, null);
		return show(new AlertDialog.Builder(context).setView(view), onOk);
	}

	private static Dialog show(AlertDialog.Builder builder, View.OnClickListener onOk) {
		// The null listeners keep the builder's own handling. The OK button's listener is replaced
		// after show, because getButton only returns the button once the dialog is showing. From
		// then on, OK no longer closes the dialog by itself.
		AlertDialog dlg = builder.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).show();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onOk);
		return dlg;
	}
}
