/*
 * Binds a device, or edits a bound one, depending on whether the intent carries a "devicesn"
 * serial. With a serial, the stored UuDevice is loaded and its PIN is read-only. Saving then only
 * rewrites its IP and port through UuDeviceOperate.updateDevice. Without a serial, the device
 * comes from the current Wi-Fi info and the IP defaults to the gateway. The button validates the
 * form before calling BindUuDeviceControl.bindDev, and onBindDevComplete then returns RESULT_OK.
 * In either mode, the find-ID button sends the typed address and a hardware id to
 * BindUuDeviceControl.findId.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.ZKLog;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.control.BindUuDeviceControl;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.factory.UdkFactory;
import com.quanetia.attendanceassistant.utils.SystemUtils;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

public class BindUuDeviceActivity extends BaseActivity {
    private static final String TAG = "BindUuDeviceActivity";
    /**
     * Device being bound or edited; in bind mode it comes from Wi-Fi info, and the find-ID action
     * writes the IP, port and hardware id into it.
     */
    private UuDevice mDevice;
    private BindUuDeviceControl mControl;
    /**
     * Serial from the intent; an empty or absent value selects bind mode, and onClick checks it
     * again to choose between binding and saving.
     */
    private String deviceSn;
    private TextView mDevName;
    private EditText mUserPin;
    private EditText mUserPwd;
    private EditText mDeviceIp;
    private EditText mDevicePort;
    private TextView tvWifiName;
    private Button releaseBindBtn;
    private Context mContext;
    private TextView lockState;
    private ImageView ivLockState;

    @Override
    protected int loadLayout() {
        return R.layout.activity_bind_uu_device;
    }

    @Override
    protected void setView() {
        mDevName = (TextView) findViewById(R.id.uu_dev_name);
        mUserPin = (EditText) findViewById(R.id.uu_user_pin);
        mUserPwd = (EditText) findViewById(R.id.uu_user_pwd);
        mDeviceIp = (EditText) findViewById(R.id.uu_device_ip);
        mDevicePort = (EditText) findViewById(R.id.uu_device_port);
        releaseBindBtn = (Button) findViewById(R.id.release_bind_btn);
        tvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
        lockState = (TextView) findViewById(R.id.lock_state);
        ivLockState = (ImageView) findViewById(R.id.iv_lock_state);
    }

    @Override
    protected void setValue() {
        mContext = this;
        mControl = new BindUuDeviceControl(mContext);
        deviceSn = getIntent().getStringExtra("devicesn");

        if (!TextUtils.isEmpty(deviceSn)) {
            // Used without a null check, so a stored record must exist for this serial; its fields
            // fill the form.
            mDevice = UuDeviceOperate.getDevice(deviceSn);
            mDeviceIp.setText(mDevice.getIpAddr());
            if (!TextUtils.isEmpty(mDevice.getIpAddr())) {
                // Places the cursor at the end of the IP text.
                mDeviceIp.setSelection(mDevice.getIpAddr().length());
            }
            mDevicePort.setText(Integer.toString(mDevice.getUdkPort()));
            mUserPin.setText(mDevice.getBindPin());
            releaseBindBtn.setText(getString(R.string.str_save));
            tvWifiName.setText(getString(R.string.uuDeviceName));
            // The PIN of a bound device is shown but can't take focus, so it can't be edited.
            mUserPin.setFocusable(false);
            mUserPin.setFocusableInTouchMode(false);
            mDevName.setText(mDevice.getDeviceSn());
            setTitleAndReturnText(getString(R.string.str_draft_edit), getString(R.string.str_device_manager));
            lockState.setText(getString(R.string.str_binded));
            ivLockState.setImageResource(R.drawable.uu_locked);
        } else {
            setTitleAndReturnText(getString(R.string.binddevice_tobind), getString(R.string.str_device_manager));
            // getData may call finish, which doesn't stop the rest of this method; the null check
            // below keeps the name line from failing in that case.
            getData();
            mUserPin.requestFocus();
            // The gateway address is the default IP; an empty result leaves the cursor where it
            // is.
            String gateway = UuDeviceBusiness.getGateway();
            mDeviceIp.setText(gateway);
            if (!TextUtils.isEmpty(gateway)) {
                mDeviceIp.setSelection(gateway.length());
            }
            mDevicePort.setHint(getString(R.string.str_hint_port));
            if (mDevice != null && mDevice.getSSID() != null)
                mDevName.setText(mDevice.getSSID().replace("\"", ""));
        }
    }

    @Override
    protected void setListener() {
    }

    /**
     * Reads the device from the current Wi-Fi connection; if there is none, the screen closes.
     */
    public void getData() {
        mDevice = UuDeviceBusiness.getDeviceWifiInfo();
        if (mDevice == null) {
            finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty IP, bad IP format,
     * empty port, port outside 1..65535, empty PIN. The password may be empty, and the port is
     * passed on as text.
     */
    private void bindDevice() {
        String pin = mUserPin.getText().toString().trim();
        String pwd = mUserPwd.getText().toString().trim();
        String ip = mDeviceIp.getText().toString().trim();
        String port = mDevicePort.getText().toString().trim();

        if (TextUtils.isEmpty(ip)) {
            ZKTools.toastShow(R.string.str_input_ip);
            return;
        }

        if (!SystemUtils.isIPAddress(ip)) {
            ZKTools.toastShow(R.string.str_error_ip);
            return;
        }

        if (TextUtils.isEmpty(port)) {
            ZKTools.toastShow(R.string.str_input_port);
            return;
        }

        // For example, "4370" passes, while "0" and "70000" fail the range check.
        int portInt = ZKTools.getPortInt(port);
        if (portInt < 1 || portInt > 65535) {
            ZKTools.toastShow(R.string.str_error_port);
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            ZKTools.toastShow(R.string.inputPin);
            return;
        }

        ZKLog.d(TAG, "bindDevice: pin: " + pin);

        mControl.bindDev(pin, pwd, ip, port, mDevice);
    }

    /**
     * Reports success to the caller and closes the screen.
     */
    public void onBindDevComplete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.release_bind_btn:
                // An absent serial selects bind mode; edit mode repeats the IP and port checks of
                // bindDevice but asks for no PIN.
                if (TextUtils.isEmpty(deviceSn)) {
                    DataAnalyticsHelper.logEvent("设备管理-绑定设备");
                    bindDevice();
                } else {
                    DataAnalyticsHelper.logEvent("设备管理-编辑设备");
                    String ip = mDeviceIp.getText().toString().trim();
                    String port = mDevicePort.getText().toString().trim();
                    if (TextUtils.isEmpty(ip)) {
                        ZKTools.toastShow(R.string.str_input_ip);
                        return;
                    }

                    if (!SystemUtils.isIPAddress(ip)) {
                        ZKTools.toastShow(R.string.str_error_ip);
                        return;
                    }

                    if (TextUtils.isEmpty(port)) {
                        ZKTools.toastShow(R.string.str_input_port);
                        return;
                    }

                    int portInt = ZKTools.getPortInt(port);
                    if (portInt < 1 || portInt > 65535) {
                        ZKTools.toastShow(R.string.str_error_port);
                        return;
                    }

                    // Only the IP and port change, and only in the local record; nothing is sent
                    // to the device here.
                    mDevice.setIpAddr(ip);
                    mDevice.setUdkPort(Integer.valueOf(port));
                    UuDeviceOperate.updateDevice(mDevice);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.btn_findId:
                String ip = mDeviceIp.getText().toString().trim();
                String port = mDevicePort.getText().toString().trim();


                // Unlike saving, only an empty IP is rejected here, with no format check. The port
                // must be in range.
                if (TextUtils.isEmpty(ip)) {
                    ZKTools.toastShow(R.string.str_input_ip);
                    return;
                }

                if (TextUtils.isEmpty(port)) {
                    // An empty port falls back to 4370.
                    port = "4370";
                }

                int findPort = ZKTools.getPortInt(port);
                if (findPort < 1 || findPort > 65535) {
                    ZKTools.toastShow(R.string.str_error_port);
                    return;
                }

                mDevice.setIpAddr(ip);
                mDevice.setUdkPort(findPort);
                // Attaches the id from UdkFactory.getUniqueIDFromBuilder as the bind hardware id
                // before the lookup.
                mDevice.setBindHwId(UdkFactory.getUniqueIDFromBuilder());
                if (mControl != null) {
                    mControl.findId(this, mDevice, new BindUuDeviceControl.ConnectCallBack() {

                        // Success needs no action here; failure shows a toast.
                        @Override
                        public void connectSuccess() {

                        }

                        @Override
                        public void connectFail() {
                            ZKTools.toastShow("连接失败");
                        }
                    });
                }
                break;
        }
    }
}
