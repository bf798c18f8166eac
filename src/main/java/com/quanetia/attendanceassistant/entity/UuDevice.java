/*
 * Holds one device record in the UuDevice table, keyed by its serial number. It stores the Wi-Fi
 * network the device is reached through, binding credentials, a permission level, and address,
 * password and port fields for the udk connection. Constructors and setters fill a record, or it
 * can be seeded from an Android WifiInfo snapshot, which supplies only the network fields. isAdmin
 * and isUnbind derive states from right and bindPin. Implementing Serializable lets an instance be
 * written with Java object serialization.
 */
package com.quanetia.attendanceassistant.entity;

import android.net.wifi.WifiInfo;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("UuDevice")
public class UuDevice implements Serializable {
    public static final String TAG = "UuDevice";

    /**
     * 表的字段名
     */
    public static final String COL_DEVICESN = "deviceSn";
    public static final String COL_SSID = "SSID";
    public static final String COL_BSSID = "BSSID";
    public static final String COL_networkId = "networkId";
    public static final String COL_wifiPwd = "wifiPwd";
    public static final String COL_aliases = "aliases";

    public static final String COL_isUuDevice = "isUuDevice";
    public static final String COL_bindHwId = "bindHwId";
    public static final String COL_bindPin = "bindPin";
    public static final String COL_bindName = "bindName";
    public static final String COL_bindPwd = "bindPwd";
    public static final String COL_right = "right";

    public static final String  COL_ipAddr = "ipAddr";
    public static final String  COL_udkPwd = "udkPwd";
    public static final String  COL_udkPort = "udkPort";
    public static final String  COL_LANUAGE = "lanuage";


    /**
     * No constructor sets this key, so it stays null until setDeviceSn runs. With BY_MYSELF the
     * ORM uses whatever value the object holds rather than generating one.
     */
    @Column(COL_DEVICESN)
    @PrimaryKey(AssignType.BY_MYSELF)
    @Unique
    private String deviceSn;

    @Column(COL_SSID)
    private String SSID;

    @Column(COL_BSSID)
    private String BSSID;

    /**
     * The WifiInfo constructor copies this from WifiInfo.getNetworkId. Otherwise it is 0 unless a
     * constructor argument or setter supplies it.
     */
    @Column(COL_networkId)
    private  int networkId;

    @Column(COL_wifiPwd)
    private String wifiPwd;

    @Column(COL_aliases)
    private String aliases;

    /**
     * A Boolean rather than a boolean, so it is null, not false, until a constructor argument or
     * setter gives it a value.
     */
    @Column(COL_isUuDevice)
    private Boolean isUuDevice;

    @Column(COL_bindHwId)
    private String bindHwId;

    @Column(COL_bindPin)
    private String bindPin;

    @Column(COL_bindName)
    private String bindName;

    @Column(COL_bindPwd)
    private String bindPwd;

    /**
     * isAdmin compares this only against 1: right 1 is admin, while 0, 2 or any other value is
     * not.
     */
    @Column(COL_right)
    private int right;

    @Column(COL_ipAddr)
    private String ipAddr;

    @Column(COL_udkPwd)
    private String udkPwd;

    @Column(COL_udkPort)
    private int udkPort;

    /**
     * Stored under the column named by COL_LANUAGE, which differs from the field name, and set
     * only through setLanguage.
     */
    @Column(COL_LANUAGE)
    private String language;


    public UuDevice() {
    }

    /**
     * Sets BSSID alone, and every other field keeps its default.
     */
    public UuDevice(String BSSID) {
        this.BSSID = BSSID;
    }

    /**
     * Sets neither deviceSn nor language, so both stay null until their setters run.
     */
    public UuDevice(String SSID, String BSSID,int networkId,String wifiPwd,String aliases,Boolean isUuDevice,
                    String bindHwId,String bindPin,String bindName,String  bindPwd,int  right,String ipAddr,String udkPwd,int udkPort) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.networkId = networkId;
        this.wifiPwd = wifiPwd;
        this.aliases = aliases;

        this.isUuDevice =isUuDevice ;
        this.bindHwId = bindHwId;
        this.bindPin = bindPin;
        this.bindName = bindName;
        this.bindPwd = bindPwd;
        this.right = right;

        this.ipAddr =ipAddr;
        this.udkPwd =udkPwd;
        this.udkPort =udkPort;
    }


    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public Boolean getIsUuDevice() {
        return isUuDevice;
    }

    public void setIsUuDevice(Boolean isUuDevice) {
        this.isUuDevice = isUuDevice;
    }

    public String getBindHwId() {
        return bindHwId;
    }

    public void setBindHwId(String bindHwId) {
        this.bindHwId = bindHwId;
    }

    public String getBindPin() {
        return bindPin;
    }

    public void setBindPin(String bindPin) {
        this.bindPin = bindPin;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getBindPwd() {
        return bindPwd;
    }

    public void setBindPwd(String bindPwd) {
        this.bindPwd = bindPwd;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getUdkPwd() {
        return udkPwd;
    }

    public void setUdkPwd(String udkPwd) {
        this.udkPwd = udkPwd;
    }

    public int getUdkPort() {
        return udkPort;
    }

    public void setUdkPort(int udkPort) {
        this.udkPort = udkPort;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Lists every field except language.
     */
    @Override
    public String toString() {
        return "UuDevice{" +
                "deviceSn='" + deviceSn + '\'' +
                "SSID='" + SSID + '\'' +
                ", BSSID='" + BSSID + '\'' +
                ", networkId=" + networkId +
                ", wifiPwd='" + wifiPwd + '\'' +
                ", aliases='" + aliases + '\'' +
                ", isUuDevice=" + isUuDevice +
                ", bindHwId='" + bindHwId + '\'' +
                ", bindPin='" + bindPin + '\'' +
                ", bindName='" + bindName + '\'' +
                ", bindPwd='" + bindPwd + '\'' +
                ", right=" + right +
                ", ipAddr='" + ipAddr + '\'' +
                ", udkPwd='" + udkPwd + '\'' +
                ", udkPort=" + udkPort +
                "}";
    }



    /**
     * Copies only SSID, BSSID and networkId. A null info returns early and leaves every field at
     * its default, as the no-argument constructor would.
     */
    public UuDevice(WifiInfo info) {
        if (info == null) {
            return;
        }
        // A null SSID becomes empty, and every double quote is removed because Android reports a
        // UTF-8 SSID wrapped in quotes, so a reported "Office" in quotes becomes Office. getSSID
        // is called up to twice, once for the null check and once for the value.
        this.SSID = (info.getSSID() == null ? "" : info.getSSID()).replace("\"", "");
        // A null BSSID becomes empty, so after this constructor runs with non-null info the field
        // is never null.
        this.BSSID = info.getBSSID() == null ? "" : info.getBSSID();
        this.networkId = info.getNetworkId();
    }



    public boolean isAdmin(){
        return this.right == 1;
    }

    /**
     * True when bindPin is null or empty: null and "" give true and "1234" gives false. A lone
     * space counts as bound because its length is 1.
     */
    public boolean isUnbind(){
        return this.bindPin == null || this.bindPin.length() == 0;
    }
}
