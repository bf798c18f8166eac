package com.quanetia.attendanceassistant.control;

import android.app.Activity;
import android.content.Context;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.BindUuDeviceActivity;
import com.quanetia.attendanceassistant.adapter.HistoryConnectAdapter;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.factory.UdkFactory;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.coreservice.UdkHelper;

/**
 * Binds this phone to a user on a device, finds that binding, connects to and disconnects from a
 * saved device, and unbinds it. Device work runs on a background task behind a progress dialog,
 * so mContext must be an Activity.
 */
public class BindUuDeviceControl extends BaseUuControl {

    public interface ConnectCallBack {
        void connectSuccess();

        void connectFail();
    }

    public interface DisConnectCallBack {
        void disConnectSuccess();
    }

    public BindUuDeviceControl(Context context) {
        super(context);
    }

    /**
     * Checks the PIN and password on the device at ip:port, binds this phone's id to that user,
     * and saves the device as the current, connected one. mContext must be the
     * BindUuDeviceActivity; a failure shows a toast.
     */
    public void bindDev(final String pin, final String pwd, final String ip, final String port, final UuDevice device) {
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Integer>() {
            @Override
            public Integer call(AsyncTaskEmulate.IProgressListener progressListener) {
                // 0 is success; anything else is the message to show.
                String hwId = UdkFactory.getUniqueIDFromBuilder();
                int portInt = Integer.parseInt(port);
                if (!UdkHelper.connect(ip, portInt, device.getUdkPwd())) {
                    return R.string.str_connect_fail;
                }
                if (!UdkHelper.checkUser(pin, pwd)) {
                    UdkHelper.disconnect();
                    return R.string.udk_wrong_user;
                }
                if (!UdkHelper.bindUser(pin, hwId)) {
                    UdkHelper.disconnect();
                    return R.string.udk_bound_other;
                }
                boolean admin = UdkHelper.isAdmin(pin);
                device.setDeviceSn(UdkHelper.getSerialNumber());
                device.setLanguage(UdkHelper.getDeviceParam("Language"));
                device.setBindName(UdkHelper.getUserName(pin));
                device.setBindHwId(hwId);
                device.setBindPin(pin);
                device.setBindPwd(pwd);
                device.setRight(admin ? 1 : 0);
                device.setIpAddr(ip);
                device.setUdkPort(portInt);
                device.setIsUuDevice(true);
                UuDeviceOperate.saveDevice(device);
                AttenAssiSharedPreferenceUtil.setDeviceSnAndName(device.getDeviceSn());
                AttenAssiSharedPreferenceUtil.setAuthority(admin);
                AttenAssiSharedPreferenceUtil.setIsCheckNetwork(true);
                return 0;
            }
        }, new AsyncTaskEmulate.PostCall<Integer>() {
            @Override
            public void handle(Integer result) {
                ZKCustomDialogUtils.cancel();
                if (result == null) {
                    ZKTools.toastShow(R.string.str_connect_fail);
                } else if (result == 0) {
                    ((BindUuDeviceActivity) mContext).onBindDevComplete();
                } else {
                    ZKTools.toastShow(result);
                }
            }
        }, null);
    }

    /**
     * Asks the device at the device's IP and port which PIN is bound to device.getBindHwId() and
     * shows it in a toast. A device that does not answer gives connectFail.
     */
    public void findId(final Context context, final UuDevice device, final ConnectCallBack callBack) {
        ZKCustomDialogUtils.show((Activity) context, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<String>() {
            @Override
            public String call(AsyncTaskEmulate.IProgressListener progressListener) {
                // null when the device does not answer, "" when no PIN is bound.
                if (!UdkHelper.connect(device.getIpAddr(), device.getUdkPort(), device.getUdkPwd())) {
                    return null;
                }
                String pin = UdkHelper.getBoundPin(device.getBindHwId());
                UdkHelper.disconnect();
                return pin == null ? "" : pin;
            }
        }, new AsyncTaskEmulate.PostCall<String>() {
            @Override
            public void handle(String pin) {
                ZKCustomDialogUtils.cancel();
                if (pin == null) {
                    callBack.connectFail();
                    return;
                }
                callBack.connectSuccess();
                ZKTools.toastShow(pin.length() == 0 ? context.getString(R.string.udk_no_pin)
                        : context.getString(R.string.udk_your_pin, pin));
            }
        }, null);
    }

    /**
     * Connects to a saved device and checks that it is the same device and this phone is still
     * bound to its PIN there. On success the device is stored as the current one with the user's
     * authority, and the link stays open until unConnect.
     */
    public void connect(final int udkPort, final String udkPwd, final UuDevice device, final ConnectCallBack callBack) {
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if (!connectSaved(device.getIpAddr(), udkPort, udkPwd, device)) {
                    return false;
                }
                String pin = UdkHelper.getBoundPin(UdkFactory.getUniqueIDFromBuilder());
                if (pin == null || !pin.equals(device.getBindPin())) {
                    UdkHelper.disconnect();
                    return false;
                }
                boolean admin = UdkHelper.isAdmin(pin);
                device.setRight(admin ? 1 : 0);
                device.setLanguage(UdkHelper.getDeviceParam("Language"));
                UuDeviceOperate.saveDevice(device);
                AttenAssiSharedPreferenceUtil.setDeviceSnAndName(device.getDeviceSn());
                AttenAssiSharedPreferenceUtil.setAuthority(admin);
                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean ok) {
                ZKCustomDialogUtils.cancel();
                if (Boolean.TRUE.equals(ok)) {
                    callBack.connectSuccess();
                } else {
                    callBack.connectFail();
                }
            }
        }, null);
    }

    /**
     * Closes the device link. The caller resets the stored state.
     */
    public void unConnect(DisConnectCallBack callBack) {
        UdkHelper.disconnect();
        callBack.disConnectSuccess();
    }

    /**
     * Removes this phone's binding of pin on the device, deletes the saved device and refreshes
     * the adapter with the devices other than the current one. A device that does not answer
     * keeps everything and shows a toast.
     */
    public void unBindDev(final String pin, final String udkPwd, final String ip, final String port,
                          final UuDevice device, final HistoryConnectAdapter adapter) {
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if (!connectSaved(ip, Integer.parseInt(port), udkPwd, device)) {
                    return false;
                }
                boolean ok = UdkHelper.unbindUser(pin, UdkFactory.getUniqueIDFromBuilder());
                UdkHelper.disconnect();
                if (ok) {
                    UuDeviceOperate.deleteDevice(device);
                }
                return ok;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean ok) {
                ZKCustomDialogUtils.cancel();
                if (Boolean.TRUE.equals(ok)) {
                    adapter.refreshData(UuDeviceOperate.getDeviceListNoEquals(AttenAssiSharedPreferenceUtil.getDeviceSnAndName()));
                } else {
                    ZKTools.toastShow(R.string.udk_unbind_fail);
                }
            }
        }, null);
    }

    /**
     * Connects and checks that the device answering is the saved one (same serial); otherwise
     * the link is closed again.
     */
    private boolean connectSaved(String ip, int port, String udkPwd, UuDevice device) {
        if (!UdkHelper.connect(ip, port, udkPwd)) {
            return false;
        }
        if (!device.getDeviceSn().equals(UdkHelper.getSerialNumber())) {
            UdkHelper.disconnect();
            return false;
        }
        return true;
    }
}
