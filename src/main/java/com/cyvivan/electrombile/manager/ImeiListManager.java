/*
 * Fetches the current user's IMEI list from the backend, publishes it to ServiceManager and
 * ImeiStore, chooses the current IMEI and connects DeviceConnector to it. With no user, or on a
 * network failure, the listener gets an empty list. On success, the current IMEI is kept if it is
 * still in the list; otherwise the first entry becomes current. imeiList is then reordered so the
 * current IMEI comes first before it is shared.
 */
package com.cyvivan.electrombile.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVUser;
import com.cyvivan.electrombile.Weex.network.NetworkClient;
import com.cyvivan.electrombile.listener.ListListener;
import com.cyvivan.electrombile.model.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ImeiListManager {
    private ImeiListManager() {
    }

    private static final class InstanceHolder {
        private static final ImeiListManager instance = new ImeiListManager();
    }

    public static ImeiListManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Refilled in place on each fetch; moveToFront returns the same object. syncImeiList casts it
     * to ArrayList, so it must stay an ArrayList.
     */
    public List<String> imeiList=new ArrayList();

    public String selectedImei;

    /**
     * Swaps rather than shifts, e.g. ["a","b","c"] with target "c" gives ["c","b","a"]. Only the
     * first match moves, and the list is changed in place. A null or absent target leaves the list
     * unchanged.
     */
    public List<String> moveToFront(String targetString, List<String> strings) {
        if(targetString==null)
        {
            return strings;
        }
        for (int i = 0; i < strings.size(); i++) {
            if (targetString.equals(strings.get(i))) {
                String temp = strings.get(i);
                strings.set(i, strings.get(0));
                strings.set(0, temp);
                break;
            }
        }
        return strings;
    }


    public void fetchImeiList(final ListListener listener) {
        AVUser user = null;
        int retry = -1;
        // At most three getCurrentUser calls, with no delay between them.
        while (user == null && ++retry < 3) {

            user = AVUser.getCurrentUser();
        }
        if (user == null) {
            if (listener != null) {
                listener.onResult(Collections.<String>emptyList());
            }
        } else {
            String url = NetworkClient.backendUrl(String.format("%s/imeiList?username=%s", "https://api.ebike-service.example/v1/user", user.getUsername()));
            // A fresh list for each fetch, filled by the callback below.
            final List<String> results = new ArrayList<>();
            NetworkClient.get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onResult(Collections.<String>emptyList());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final JSONObject object = JSON.parseObject(response.body().string());
                    final ArrayList<DeviceInfo> devices=new ArrayList<>();
                    // Only code 0 counts as success; any other response leaves results empty and
                    // takes the empty-list path below.
                    if (object != null && object.containsKey("code") && object.getIntValue("code") == 0) {
                        List<JSONObject> list = JSON.parseArray(object.getString("imeiList"), JSONObject.class);
                        for (JSONObject item : list) {
                            String itemImei = item.getString("imei");
                            results.add(itemImei);
                            devices.add(new DeviceInfo(itemImei));
                        }
                    }
                    ServiceManager.getInstance().setImeiList(results);
                    ServiceManager.getInstance().setDeviceList(devices);
                    if(results.size()==0)
                    {
                        // Clears the current IMEI when the account has no devices, which makes
                        // changed true below; the else branch then connects with that cleared
                        // value.
                        selectImei(null);
                    }
                    String imei = ImeiStore.getInstance().getCurrentImei();
                    boolean changed = TextUtils.isEmpty(imei);
                    // e.g. results ["a","b"]: if the current IMEI is "b", it connects to "b"; if
                    // it is "x", it sets "a", disconnects, then connects to "a"; if it is empty,
                    // it sets and connects to "a" without disconnecting.
                    if (results.size() > 0 && (changed || !results.contains(imei))) {
                        ImeiStore.getInstance().setCurrentImei(results.get(0));
                        if (!changed) {
                            DeviceConnector.getInstance().disconnect();
                        }
                        DeviceConnector.getInstance().connect(results.get(0));
                    } else {
                        DeviceConnector.getInstance().connect(imei);
                    }
                    // Clearing and refilling keeps the same list object that ImeiStore already
                    // holds from an earlier sync.
                    imeiList.clear();
                    imeiList.addAll(results);
                    if (!changed) {
                        // Brings the current IMEI to index 0, e.g. ["a","b"] with current "b"
                        // becomes ["b","a"]. When changed is true, the current IMEI is already the
                        // first entry of results.
                        imeiList = moveToFront(ImeiStore.getInstance().getCurrentImei(), imeiList);
                    }
                    // Runs after reordering, so ImeiStore and ServiceManager receive the list with
                    // the current IMEI first.
                    syncImeiList();
                    if (listener != null) {
                        // The listener receives results in server order, not the reordered
                        // imeiList.
                        listener.onResult(results);
                    }
                }
            });
        }
    }

    public void setSelectedImei(String selectedImei) {
        this.selectedImei = selectedImei;
        // Through ImeiStore.setCurrentImei, this also updates ServiceManager.
        selectImei(selectedImei);
    }

    public void syncImeiList() {
        ImeiStore.getInstance().setImeiList((ArrayList) imeiList);
        ServiceManager.getInstance().setImeiList((ArrayList) imeiList);

    }

    public void selectImei(String selectedImei) {
        ImeiStore.getInstance().setCurrentImei(selectedImei);
    }
}
