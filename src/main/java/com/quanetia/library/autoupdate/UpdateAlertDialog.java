/*
 * Builds the update prompt dialog from an inflated layout with a content text, a remember checkbox
 * and two buttons. Ticking the checkbox saves the dialog's current MD5 through AnyVersion as the
 * ignored one. Unticking saves null. The value stored is whatever setNewAppFileMd5 last set at the
 * moment of the tick.
 */
package com.quanetia.library.autoupdate;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateAlertDialog extends Dialog {

    private TextView contentTv;
    private Button positiveButton;
    private Button negativeButton;
    private CheckBox idCheckBox;

    private ImageView wifi;
    private String newAppFileMd5;

    public UpdateAlertDialog(Context context) {
        super(context, R.style.Dialog);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.umeng_update_dialog, null);

        wifi = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);
        idCheckBox = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
        contentTv = (TextView) view.findViewById(R.id.umeng_update_content);
        positiveButton = (Button) view.findViewById(R.id.umeng_update_id_ok);
        negativeButton = (Button) view.findViewById(R.id.umeng_update_id_cancel);
        // Both buttons and the wifi indicator start hidden. Only the setOn...Listener methods make
        // a button visible, so a button with no listener never appears.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        wifi.setVisibility(View.GONE);

        idCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The MD5 is read when the box changes, not when the dialog is built. Unchecking
                // clears the saved value by passing null.
                if (isChecked) {
                    AnyVersion.getInstance().saveIgnoreFileMd5(context,getNewAppFileMd5());
                } else {
                    AnyVersion.getInstance().saveIgnoreFileMd5(context,null);
                }
            }
        });
        super.setContentView(view);
    }

    public void setContent(String content) {
        // The text is parsed as HTML, so tags such as <br> become line breaks.
        contentTv.setText(Html.fromHtml(content));
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public String getNewAppFileMd5() {
        return newAppFileMd5;
    }

    public void setNewAppFileMd5(String newAppFileMd5) {
        this.newAppFileMd5 = newAppFileMd5;
    }
}
