/*
 * Lists downloaded report folders in an expandable list and starts report downloads through
 * FormDownControl. The adapter loads its data from refreshData, once when the screen is set up and
 * again each time the control calls onDownloadComplete, so a finished download shows up without
 * reopening the screen. setValue uses mListView, which only setView assigns, so setView must run
 * first. sendEmail passes a report file to other apps through a FileProvider URI, and onDestroy
 * tells the control the screen has ended.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.adapter.ExpandableListViewAdapter;
import com.quanetia.attendanceassistant.control.FormDownControl;
import com.quanetia.attendanceassistant.view.DatePickerDialog;

import java.io.File;

/**
 * The report screen: the downloaded report folders, newest first, and two downloads, this
 * month's report and a report for a chosen date range.
 */
public class FormDownActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView mListView;

    private View mDownloadMonth;

    private View mDownloadRange;

    private ExpandableListViewAdapter mAdapter;

    private FormDownControl mControl;

    @Override
    protected int loadLayout() {
        return R.layout.activity_form_down;
    }

    @Override
    protected void setView() {
        mListView = (ExpandableListView) findViewById(R.id.form_down_list);
        mDownloadMonth = findViewById(R.id.form_down_month);
        mDownloadRange = findViewById(R.id.form_down_range);
    }

    @Override
    protected void setValue() {
        setIsShowWarnText(false);
        setTitleAndReturnText(R.string.str_report_manager, R.string.str_workbench);
        mControl = new FormDownControl(this);
        mAdapter = new ExpandableListViewAdapter(this);
        // The list shows this view instead of its rows whenever the adapter has no groups.
        mListView.setEmptyView(findViewById(R.id.form_down_empty));
        mListView.setAdapter(mAdapter);
        mAdapter.refreshData();
    }

    @Override
    protected void setListener() {
        mDownloadMonth.setOnClickListener(this);
        mDownloadRange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.form_down_month:
                // Called with no dates, which asks for this month's report.
                mControl.openDownloadWindow(this);
                break;
            case R.id.form_down_range:
                // The dialog shows itself; setInitDate fills both dates with this month so far.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.DatePickerSuccess() {
                    @Override
                    public void getDate(String beginDate, String endDate) {
                        mControl.openDownloadWindow(FormDownActivity.this, beginDate, endDate);
                    }
                });
                datePickerDialog.setInitDate();
                break;
            default:
                break;
        }
    }

    /**
     * Called by FormDownControl when a download has ended, whatever its result.
     */
    public void onDownloadComplete() {
        mAdapter.refreshData();
    }

    /**
     * Hands the report to the mail apps as an attachment.
     */
    public void sendEmail(File file) {
        // A null or deleted file returns quietly, so no chooser opens.
        if (file == null || !file.exists()) {
            return;
        }
        // The authority is the package name plus ".provider". It must match a provider declared in
        // the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type narrows the chooser to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI without storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.form_down_send_email)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the base class's own teardown comes first.
        mControl.activityFinished();
    }
}
