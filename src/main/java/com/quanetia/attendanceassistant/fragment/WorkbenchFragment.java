/*
 * Shows a fixed grid of three workbench menu items and opens the matching screen when one is
 * tapped. setView finds the RecyclerView, and setValue sets the title bar, the two-column grid and
 * the adapter. onResume calls refresh, which updates the existing adapter or builds one if none
 * exists. Click positions map to report management, to scheduling (only when the stored authority
 * flag is set), and to an external app that is launched if installed or otherwise opened as a
 * download page in the browser.
 */
package com.quanetia.attendanceassistant.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.quanetia.android.framework.base.BaseFragment;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.activity.ScheduleSettingActivity;
import com.quanetia.attendanceassistant.adapter.WorkbenchAdapter;
import com.quanetia.attendanceassistant.entity.WorkbenchMenuEntity;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.view.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchFragment extends BaseFragment
{

    private RecyclerView     rvContent;

    private WorkbenchAdapter mWorkbenchAdapter;


    @Override
    protected void setView() {

        rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);

    }


    @Override
    protected void setValue() {

        setTopLayoutTransparent();
        setTextTitleColor(R.color.white);
        setHorDivGone();
        setTextTitle(R.string.str_workbench);
        // The layout manager and decoration are set before the adapter is attached.
        initRecyclerView();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the menu each time the fragment comes back to the foreground.
        refresh();
    }

    @Override
    protected int loadLayout() {
        return R.layout.fragment_wrokbench;
    }


    @Override
    protected void setListener() {
        mWorkbenchAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    public void refresh() {
        // Building the adapter here relies on rvContent, which is set in setView.
        if (mWorkbenchAdapter != null)
            mWorkbenchAdapter.refresh();
        else
            initAdapter();
    }

    private void initRecyclerView() {
        // With two columns and three items, positions 0 and 1 fill the first row and position 2
        // starts the second.
        rvContent.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Draws the divider lines between grid cells, which NewWorkbenchFragment's grid does not
        // add.
        rvContent.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        rvContent.setItemAnimator(new DefaultItemAnimator());
    }


    private void initAdapter() {
        mWorkbenchAdapter = new WorkbenchAdapter(getActivity(), getMenuEntities());
        rvContent.setAdapter(mWorkbenchAdapter);
    }


    /**
     * The items are always added in this order, and onItemClick relies on it: report management 0,
     * scheduling 1, time cube 2.
     */
    private List<WorkbenchMenuEntity> getMenuEntities() {
        final List<WorkbenchMenuEntity> list = new ArrayList<>();
        WorkbenchMenuEntity entity1 = new WorkbenchMenuEntity(R.drawable.ico_doanloadreport,
                getString(R.string.str_report_manager));
        WorkbenchMenuEntity entity2 = new WorkbenchMenuEntity(R.drawable.ico_schdecule,
                getString(R.string.str_schdecule));
        WorkbenchMenuEntity entity3 = new WorkbenchMenuEntity(R.drawable.ico_timecube,
                getString(R.string.str_timecube));
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);
        return list;
    }

    private WorkbenchAdapter.OnItemClickListener mOnItemClickListener = new WorkbenchAdapter.OnItemClickListener()
    {

        @Override
        public void onItemClick(int position) {
            // Positions follow the order of the list built in getMenuEntities.
            switch (position) {
                case 0:
                    StartActivityUtil.startActivity(mContext, FormDownActivity.class);
                    break;
                case 1:
                    // Without the stored authority flag, tapping scheduling does nothing.
                    if (AttenAssiSharedPreferenceUtil.getAuthority()) {
                        StartActivityUtil.startActivity(mContext, ScheduleSettingActivity.class);
                    }
                    break;
                case 2:
                    // Launches the external app if its package is installed; otherwise it opens a
                    // download page in the browser.
                    if (StartActivityUtil.checkPackage(mContext, "com.zktechnology.timecubeapp")) {

                        StartActivityUtil.doStartApplicationWithPackageName(mContext,
                                "com.zktechnology.timecubeapp");
                    } else {
                        AttenAssiCommonUtil.openBrowser(mContext, "https://www.pgyer.com/GyLE");

                    }

                    break;
            }
        }
    };
}
