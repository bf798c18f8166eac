package com.quanetia.android.framework.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetia.android.framework.R;

/**
 * The app's dialogs: a wait dialog (show(Activity, int) / cancel()) for background work, and a
 * message or input dialog built from a DialogInfo whose buttons call a DialogCallback. The shown
 * message or input dialog is kept in {@link #dialog} until it is closed.
 */
public class ZKCustomDialogUtils {

    /**
     * The message or input dialog on screen; set before show() returns, so callers can look up
     * its input field (R.id.dialog_message) right after.
     */
    public static Dialog dialog;

    private static Dialog progressDialog;

    /**
     * Opens the wait dialog, closing one still open. type 0, the only one in use, is the plain
     * spinner with a wait message.
     */
    public static void show(Activity activity, int type) {
        cancel();
        progressDialog = new Dialog(activity, R.style.zk_dialog);
        progressDialog.setContentView(R.layout.zk_dialog_progress);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the wait dialog.
     */
    public static void cancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Builds and shows the dialog for info's style (1, 2 or 4); a dialog of this kind that is
     * still open is closed first.
     */
    public static void show(Context context, DialogInfo info, final DialogCallback callback) {
        dismissDialog();
        final Dialog newDialog = new Dialog(context, R.style.zk_dialog);
        newDialog.setContentView(R.layout.zk_custom_dialog);
        newDialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) newDialog.findViewById(R.id.zk_dialog_title);
        TextView message = (TextView) newDialog.findViewById(R.id.zk_dialog_text);
        final EditText input = (EditText) newDialog.findViewById(R.id.dialog_message);
        TextView left = (TextView) newDialog.findViewById(R.id.zk_dialog_left);
        TextView right = (TextView) newDialog.findViewById(R.id.zk_dialog_right);
        TextView single = (TextView) newDialog.findViewById(R.id.zk_dialog_single);
        final int style = info.getmDialogStyle();

        if (!TextUtils.isEmpty(info.getmDialogTitle())) {
            title.setText(info.getmDialogTitle());
            title.setVisibility(View.VISIBLE);
        }
        if (style == 4) {
            input.setVisibility(View.VISIBLE);
        } else {
            message.setText(info.getmDialogMessage());
            message.setVisibility(View.VISIBLE);
        }
        if (style == 1) {
            single.setText(info.getmSingleText());
            single.setVisibility(View.VISIBLE);
        } else {
            left.setText(info.getmLeftText());
            right.setText(info.getmRightText());
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            newDialog.findViewById(R.id.zk_dialog_button_div).setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.zk_dialog_single) {
                    callback.onSingle();
                } else if (id == R.id.zk_dialog_left) {
                    callback.onNegative();
                } else if (style == 4) {
                    callback.onInputConfirm(input.getText().toString());
                } else {
                    callback.onPositive();
                }
            }
        };
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);
        single.setOnClickListener(listener);

        dialog = newDialog;
        newDialog.show();
    }

    /**
     * Closes the message or input dialog; DialogCallback.onCancel() calls this.
     */
    static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
