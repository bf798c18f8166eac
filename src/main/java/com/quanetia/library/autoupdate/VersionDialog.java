/*
 * Wraps UpdateAlertDialog with content and actions taken from a Version. It shows the dialog as a
 * system alert window, so an Application context is enough.
 */
package com.quanetia.library.autoupdate;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;

/** Dialog提供者. */
class VersionDialog {
    private final UpdateAlertDialog dialog;

    public VersionDialog(final Application context, final Version version, final Downloads downloads) {
        String content = "<html><body>"+"最新版本："+version.newVerName
                +"<br><br>更新内容：<br>"+version.upgradePoint+"</body></html>";
        dialog = new UpdateAlertDialog(context);
        dialog.setContent(content);
        dialog.setNewAppFileMd5(version.newAppFileMd5);
        // The back key can't close it, so the user must pick a button.
        dialog.setCancelable(false);

        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloads.submit(context, version);
                dialog.cancel();
            }
        });

        if (version.type == 1) {
            dialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    public void show() {
        // The system alert window type lets the dialog show without an Activity. Any exception
        // from show is rethrown as IllegalArgumentException naming the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            dialog.show();
        } catch (Exception e) {
            throw new IllegalArgumentException("Required '<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />' !");
        }
    }
}
