package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.fragment.DeviceManagerFragment;
import com.quanetia.attendanceassistant.fragment.MoreFragment;
import com.quanetia.attendanceassistant.fragment.NewWorkbenchFragment;
import com.quanetia.attendanceassistant.receiver.NetBroadcastReceiver;
import com.quanetia.attendanceassistant.utils.FileUtil;
import com.quanetia.attendanceassistant.utils.PermissionUtils;

/**
 * The launcher: the workbench, device-manager and more pages in a ViewPager over a tab bar. It
 * puts the report templates in place once storage may be written, and shows the device page with
 * the terminal disconnected when NetBroadcastReceiver brought it back after a network change.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final int PAGE_WORKBENCH = 0;
    private static final int PAGE_DEVICE = 1;

    private ViewPager mViewPager;

    private TextView[] mTabs;

    /**
     * The pages as the pager made them (or found them again after a restart).
     */
    private final Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mTabs = new TextView[]{(TextView) findViewById(R.id.main_tab_workbench),
                (TextView) findViewById(R.id.main_tab_device), (TextView) findViewById(R.id.main_tab_more)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new MainPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The pages stay alive in the pager, so the workbench menu reads the stored
                // authority again each time it is shown.
                if (position == PAGE_WORKBENCH && mFragments[PAGE_WORKBENCH] != null) {
                    ((NewWorkbenchFragment) mFragments[PAGE_WORKBENCH]).refresh();
                }
            }
        });
        selectTab(mViewPager.getCurrentItem());

        if (PermissionUtils.hasPermission(this, PermissionUtils.WRITE_EXTERNAL_STORAGE)) {
            FileUtil.initExcelFiles(this);
        } else {
            PermissionUtils.requestPermission(this, PermissionUtils.WRITE_EXTERNAL_STORAGE,
                    PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkChangeNet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileUtil.initExcelFiles(this);
        }
    }

    /**
     * After a network change the receiver has dropped the connection flag: the device page is
     * shown with the terminal disconnected. The pages may not exist yet on a fresh start, so the
     * reset waits for the pager's layout.
     */
    private void checkChangeNet() {
        if (!NetBroadcastReceiver.isFromChangeNet) {
            return;
        }
        NetBroadcastReceiver.isFromChangeNet = false;
        mViewPager.setCurrentItem(PAGE_DEVICE);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                DeviceManagerFragment fragment = (DeviceManagerFragment) mFragments[PAGE_DEVICE];
                if (fragment != null && fragment.getView() != null) {
                    fragment.setUnConnectDeviceInfo();
                }
            }
        });
    }

    /**
     * Result of a report download started from the workbench page.
     */
    public void onDownloadComplete(int code) {
        ((NewWorkbenchFragment) mFragments[PAGE_WORKBENCH]).onDownloadComplete(code);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (v == mTabs[i]) {
                mViewPager.setCurrentItem(i);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == position ? getResources().getColor(R.color.green) : Color.GRAY);
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_WORKBENCH:
                    return new NewWorkbenchFragment();
                case PAGE_DEVICE:
                    return new DeviceManagerFragment();
                default:
                    return new MoreFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}
