/*
 * Manages the attendance device connection. The screen shows the connected device's SN and IP, a
 * swipe list of other stored devices, and an add button. The connected device's SN is saved in
 * shared preferences, and that saved SN decides three things: the header shown, which devices the
 * list holds, and whether add and connect are blocked. Connecting, disconnecting and unbinding go
 * through BindUuDeviceControl, and the connect and edit flows in BindUuDeviceActivity report back
 * through onActivityResult. After each change the header is rebuilt from the saved SN and the list
 * is reloaded without that device.
 */
package com.quanetia.attendanceassistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.framework.base.BaseFragment;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.dialog.DialogCallback;
import com.quanetia.android.framework.view.dialog.DialogInfo;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.android.framework.view.swipemenulistview.SwipeMenu;
import com.quanetia.android.framework.view.swipemenulistview.SwipeMenuCreator;
import com.quanetia.android.framework.view.swipemenulistview.SwipeMenuItem;
import com.quanetia.android.framework.view.swipemenulistview.SwipeMenuListView;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.BindUuDeviceActivity;
import com.quanetia.attendanceassistant.adapter.HistoryConnectAdapter;
import com.quanetia.attendanceassistant.control.BindUuDeviceControl;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;

import java.util.List;

public class DeviceManagerFragment extends BaseFragment implements View.OnClickListener{


    /**连接设备后控件*/
    private TextView tvManagerName;
    /**连接设备前控件*/
    private SwipeMenuListView smlvUnconnect;
    private ImageView ivAdddevice;
    private TextView tvConnected;

    /**
     * Holds the stored devices other than the connected one; swipe-menu and item positions index
     * into it.
     */
    private HistoryConnectAdapter mAdapter;

    private List<UuDevice> list;

    private BindUuDeviceControl mBindDeviceControl;

    /**
     * Last device loaded by setDeviceInfo from the saved SN; setConnected reads it.
     */
    private UuDevice device;
    /**
     * Request code for adding and connecting a device through BindUuDeviceActivity.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Request code for editing an existing device, which only triggers a list reload.
     */
    public static final int REQUEST_EDIT = 2;

    /**
     * Starts true for each new fragment instance, so the first initDeviceInfo call clears any SN
     * left over from an earlier session.
     */
    private boolean isFirst = true; //第一次进入，没有保存过SN码

    @Override
    protected int loadLayout() {
        return R.layout.fragment_device_manager;
    }

    @Override
    protected void setView() {
        tvManagerName = (TextView) contentView.findViewById(R.id.tv_manager_name);
        smlvUnconnect = (SwipeMenuListView) contentView.findViewById(R.id.smlv_unconnect);
        ivAdddevice = (ImageView) contentView.findViewById(R.id.iv_adddevice);
        tvConnected = (TextView) contentView.findViewById(R.id.tv_connected);
    }

    @Override
    protected void setValue() {

        setTextTitle(R.string.str_device_manager);
        setRightVisible(View.VISIBLE);

        // Created before initDeviceInfo and the list setup, because the disconnect and connect
        // callbacks use it.
        mBindDeviceControl = new BindUuDeviceControl(mContext);

        initDeviceInfo();

        // 初始化左滑菜单
        initSwipeMenu();

    }

    private void initDeviceInfo(){
        // On the first pass the saved SN is wiped, so setDeviceInfo shows the unconnected state
        // and the list below is built with every stored device.
        if(isFirst){
            isFirst = false;
            AttenAssiSharedPreferenceUtil.setDeviceSnAndName("");
            setDeviceInfo();
        }else{
            setDeviceInfo();
        }
    }

    /**
     * Clears the saved authority, network flag and SN, then reloads the full device list, because
     * with no connected device none needs to be left out.
     */
    public void setUnConnectDeviceInfo(){
        setUnconnect();
        AttenAssiSharedPreferenceUtil.setAuthority(false);
        AttenAssiSharedPreferenceUtil.setIsCheckNetwork(false);
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName("");
        mAdapter.refreshData(UuDeviceOperate.getAllDeviceList());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setConnected(){
        // Guards against being called from an async connect callback after the fragment is
        // detached, when string resources can't be read.
        if(isAdded()){
            tvConnected.setText(getStringSafe(R.string.str_connected));
            tvManagerName.setVisibility(View.VISIBLE);

            String tvString = device.getDeviceSn();
            // With an SN of S1 and an empty IP, the header reads "S1-" followed by the IP-missing
            // string.
            if (!TextUtils.isEmpty(device.getIpAddr())) {
                tvString += "-" + device.getIpAddr();
            } else {
                tvString += "-" + getStringSafe(R.string.str_error_ipnull);
            }
            tvManagerName.setText(tvString);
        }
    }
    private void setUnconnect(){
        tvConnected.setText(getStringSafe(R.string.str_unconnected));
        tvManagerName.setVisibility(View.GONE);
    }

    private void initSwipeMenu() {

            // Leaves out the device whose SN is saved as connected, so it appears only in the
            // header.
            list = UuDeviceOperate.getDeviceListNoEquals(AttenAssiSharedPreferenceUtil.getDeviceSnAndName());
            mAdapter = new HistoryConnectAdapter(mContext, list);
            smlvUnconnect.setAdapter(mAdapter);

            // create a MenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "edit" item
                    SwipeMenuItem editItem = new SwipeMenuItem(
                            mContext);
                    // set item background
                    editItem.setBackground(new ColorDrawable(getResourcesSafe().getColor(
                            R.color.color_7ac143)));
                    // set item width
                    editItem.setWidth((int)
                            getResources().getDimension(
                                    R.dimen.manager_connected_tv_height));

                    // set item icon
                    editItem.setIcon(R.drawable.ico_edit);
                    // add to menu
                    menu.addMenuItem(editItem);


                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            mContext);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(getResourcesSafe().getColor(
                            R.color.color_fe3824)));
                    // set item width
                    deleteItem.setWidth((int)
                            getResourcesSafe().getDimension(
                                    R.dimen.manager_connected_tv_height));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ico_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);

                }
            };
            // set creator
            smlvUnconnect.setMenuCreator(creator);

    }

    @Override
    protected void setListener() {
        // Assumes setView has already bound these views and setValue has already built the menu
        // creator and adapter.
        smlvUnconnect.setOnMenuItemClickListener(mOnMenuItemClickListener);
        smlvUnconnect.setOnItemClickListener(mOnItemClickListener);   ///点击连接
        tvManagerName.setOnClickListener(this);
        ivAdddevice.setOnClickListener(this);
        rlyRight.setOnClickListener(this);
    }

    /**设置本地设备信息*/
    private void setDeviceInfo() {

        // An SN is saved but no matching database record exists, so the stale SN is cleared and
        // the screen falls back to unconnected.
        if(!TextUtils.isEmpty(AttenAssiSharedPreferenceUtil.getDeviceSnAndName())){

            device = UuDeviceOperate.getDevice(AttenAssiSharedPreferenceUtil.getDeviceSnAndName());

            if (device != null){
                setConnected();
            } else{
                AttenAssiSharedPreferenceUtil.setDeviceSnAndName("");
                setUnconnect();
            }

        } else {
            setUnconnect();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the connected-device header asks for confirmation before disconnecting;
            // dialogCallback handles the answer.
            case R.id.tv_manager_name:  //点击连接断开已连接设备

                DialogInfo dialogInfo = new DialogInfo();
                dialogInfo.setmDialogMessage(getStringSafe(R.string.str_device_unconnect));
                dialogInfo.setmLeftText(getStringSafe(R.string.str_cancel));
                dialogInfo.setmRightText(getStringSafe(R.string.str_ok));
                // Style 2 is the two-button dialog whose left and right texts set just above map
                // to onNegative and onPositive.
                dialogInfo.setmDialogStyle(2);
                ZKCustomDialogUtils.show(getActivity(), dialogInfo, dialogCallback);

                break;
            case R.id.rly_right:  //去设置页面
                AttenAssiCommonUtil.openWiFISetting(mContext);
                break;
            case R.id.iv_adddevice:
                //显示已经连接设备不能添加设备
                if(AttenAssiSharedPreferenceUtil.getIsCheckNetwork()){
                    DialogInfo dialogInfo1 = new DialogInfo();
                    dialogInfo1.setmDialogMessage(getStringSafe(R.string.str_connected_device));
                    dialogInfo1.setmSingleText(getStringSafe(R.string.str_ok));
                    dialogInfo1.setmDialogStyle(1);

                    ZKCustomDialogUtils.show(getActivity(), dialogInfo1, new DialogCallback() {
                        @Override
                        public void onSingle() {
                            onCancel();
                        }
                    });
                }else {
                    Intent intent = new Intent(getActivity(), BindUuDeviceActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
        }
    }
    /**
     * 回调，进行显示
     */
    private DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onPositive() {
            // The dialog is closed first; the disconnect runs asynchronously and only a success
            // callback resets the stored state and the list.
            onCancel();
            // 断开连接的操作
            mBindDeviceControl.unConnect(new BindUuDeviceControl.DisConnectCallBack() {
                @Override
                public void disConnectSuccess() {
                    setUnConnectDeviceInfo();
                }
            });
        }
        @Override
        public void onNegative() {
            onCancel();
        }
    };

    /**
     * Reports whether the freshly connected device gave admin authority, read from the preference
     * that the connect flow sets.
     */
    public void showAuthorizedDialog(){
        DialogInfo dialogInfo1 = new DialogInfo();
        if (AttenAssiSharedPreferenceUtil.getAuthority()) {
            dialogInfo1.setmDialogMessage(getStringSafe(R.string.str_admin_authority));
        }else {
            dialogInfo1.setmDialogMessage(getStringSafe(R.string.str_no_authority));
        }
        dialogInfo1.setmSingleText(getStringSafe(R.string.str_ok));
        dialogInfo1.setmDialogStyle(1);

        ZKCustomDialogUtils.show(getActivity(), dialogInfo1, new DialogCallback() {
            @Override
            public void onSingle() {
                onCancel();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // The switch is on resultCode first. RESULT_CANCELED falls through to default and does
        // nothing, so only RESULT_OK results update the screen.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case REQUEST_CODE:  //连接设备
                        // The bind activity has saved the new SN; the header is reread before the
                        // list is filtered against it.
                        setDeviceInfo();
                        mAdapter.refreshData(UuDeviceOperate.getDeviceListNoEquals(AttenAssiSharedPreferenceUtil.getDeviceSnAndName()));
                        showAuthorizedDialog();
                        break;
                    case REQUEST_EDIT:  //编辑设备
                        mAdapter.refreshData(UuDeviceOperate.getDeviceListNoEquals(AttenAssiSharedPreferenceUtil.getDeviceSnAndName()));
                        break;
                    default:
                        break;
                }
            }
            break;
            case Activity.RESULT_CANCELED: {

            }
            default:
                break;
        }
    }

    /**
     * 连接设备列表的点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Connecting needs Wi-Fi, so without it a toast is shown and nothing else happens.
            if (!AttenAssiCommonUtil.isWifiConnected()) {
                ZKTools.toastShow(R.string.str_wifi_unconnect);
                return;
            }

            if (tvManagerName != null && tvManagerName.getVisibility() == View.VISIBLE) {
                DialogInfo dialogInfo = new DialogInfo();
                dialogInfo.setmDialogMessage(getStringSafe(R.string.str_connected_device));
                dialogInfo.setmSingleText(getStringSafe(R.string.str_ok));
                dialogInfo.setmDialogStyle(1);

                ZKCustomDialogUtils.show(getActivity(), dialogInfo, new DialogCallback() {
                    @Override
                    public void onSingle() {
                        onCancel();
                    }
                });

                return;
            }

            // This local device shadows the field; the field is set again by setDeviceInfo once
            // the connect succeeds.
            UuDevice device = (UuDevice) mAdapter.getItem(position);
            DataAnalyticsHelper.logEvent("设备管理-连接设备");
            mBindDeviceControl.connect(device.getUdkPort(),device.getUdkPwd(),device,new BindUuDeviceControl.ConnectCallBack() {
                @Override
                public void connectSuccess(){
                    // Marks the device as connected so the add button refuses while it lasts,
                    // before the header and list are rebuilt from the saved SN.
                    AttenAssiSharedPreferenceUtil.setIsCheckNetwork(true);
                    setDeviceInfo();
                    mAdapter.refreshData(UuDeviceOperate.getDeviceListNoEquals(AttenAssiSharedPreferenceUtil.getDeviceSnAndName()));
                    showAuthorizedDialog();
                }

                @Override
                public void connectFail() {
                    ZKTools.toastShow(R.string.str_connect_fail);
                }
            });

        }
    };
    /**
     * 菜单点击监听
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The index follows the order of the items added in the swipe menu creator.
            switch (index) {
                case 0:
                    //编辑设备
                    Intent intent = new Intent(getActivity(), BindUuDeviceActivity.class);
                    UuDevice uuDevice = (UuDevice) mAdapter.getItem(position);
                    // The activity is given the SN under the key "devicesn", so it opens in edit
                    // mode for that device.
                    intent.putExtra("devicesn", uuDevice.getDeviceSn());
                    startActivityForResult(intent,REQUEST_EDIT);
                    break;
                case 1:
                    //解绑设备
                    final UuDevice u = (UuDevice) mAdapter.getItem(position);
                    // A new control instance unbinds the device using the port turned into text,
                    // and gets the adapter so it can update the list itself.
                    new BindUuDeviceControl(DeviceManagerFragment.this.mContext).unBindDev(u.getBindPin(),u.getUdkPwd(),u.getIpAddr(),u.getUdkPort()+"",u,mAdapter);
                    break;
            }
        }
    };

}
