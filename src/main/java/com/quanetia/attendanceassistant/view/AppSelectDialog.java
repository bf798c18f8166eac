/*
 * The dialog is built once and reused. refreshDialog sets the file and, on first use or when
 * asked, loads the .xls apps into the adapter; show() then checks that list. A tap comes back
 * through onItemClick, which wraps the file in a content URI from the app's FileProvider and
 * starts the chosen activity.
 */
package com.quanetia.attendanceassistant.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.adapter.AppSelectAdapter;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;

import java.io.File;
import java.util.List;

/**
 * Lists the installed apps that open .xls files; a tap opens the report in the chosen app. With no
 * such app, show() gives the "no office app" toast instead of the dialog.
 */
public class AppSelectDialog extends Dialog implements AppSelectAdapter.AppListClickCallback {

    private Activity mActivity;

    private AppSelectAdapter mAdapter;

    private List<ResolveInfo> mAppList;

    private String mFilePath;

    public AppSelectDialog(Activity activity) {
        super(activity, R.style.dialog);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_select);
        setCanceledOnTouchOutside(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new AppSelectAdapter(activity);
        mAdapter.setClickCallback(this);
        recyclerView.setAdapter(mAdapter);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px wide screen,
        // and setAttributes is what applies the change.
        params.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(params);
    }

    /**
     * Sets the report to open; with reloadApps the list of apps is read again.
     */
    public void refreshDialog(String filePath, boolean reloadApps) {
        mFilePath = filePath;
        // When reloadApps is false the list from the first call is kept, so apps installed since
        // then are not listed.
        if (reloadApps || mAppList == null) {
            mAppList = AttenAssiCommonUtil.getExcelAppList(mActivity);
            mAdapter.refresh(mAppList);
        }
    }

    @Override
    public void show() {
        // refreshDialog must run before show(), because until then the list is null and only the
        // toast appears.
        if (mAppList == null || mAppList.isEmpty()) {
            ZKTools.toastShow(R.string.str_un_install_office);
            return;
        }
        super.show();
    }

    @Override
    public void onItemClick(int position) {
        ResolveInfo info = mAppList.get(position);
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException for a file outside the paths configured for that provider.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", new File(mFilePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        // Lets the chosen app read this one URI without being given wider file access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dismiss();
        mActivity.startActivity(intent);
    }
}
