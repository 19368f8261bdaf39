/*
 * Holds one device's display data, built from its id alone: the name falls back to the id, the
 * creation time comes from TimeUtils.now(), and a fixed drawable is decoded as its picture.
 */
package com.cyvivan.electrombile.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvivan.electrombile.application.App;
import com.cyvivan.electrombile.utils.TimeUtils;
import com.xunce.electrombile.R;

/**
 * 获取设备信息
 */
public class DeviceInfo {
    private String id;
    private String name;
    private Bitmap bitmap;
    private long time;

    private String imei;
    private String plateNumber;
    private String mobile;
    private String address;

    public DeviceInfo(String id) {
        this.id = id;
        this.name = id;
        this.time = TimeUtils.now();
        // Each instance decodes its own bitmap through App.getAppContext(), so that context has to
        // be available whenever a DeviceInfo is created.
        this.bitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), R.drawable.othercar);
    }

    //设备名字，未设置时为设备Id
    public String getName() {
        return name == null ? id : name;
    }

    //设备的小图片
    public Bitmap getBitmap() {
        return bitmap;
    }

    //设备Id
    public String getId() {
        return id;
    }

    //创建时的时间
    public long getTime() {
        return time;
    }

   //设备的IMEI
    public String getImei() {
        // These string getters return an empty string instead of null, so callers can display them
        // without null checks.
        return imei == null ? "" : imei;
    }

    //设备车牌
    public String getPlateNumber() {
        return plateNumber == null ? "" : plateNumber;
    }

    //设备的手机号
    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    //设备详细地址
    public String getAddress() {
        return address == null ? "" : address;
    }
}
