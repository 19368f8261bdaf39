/*
 * Sends each JS-file lifecycle event (update found, download start, success or failure, delete
 * success or failure) to AVAnalytics under the caller's label, with a fixed English message chosen
 * by the event type. The two-argument overload passes a null msg, so for the three types that
 * append msg, the sent text ends with the literal "null".
 */
package com.cyvivan.electrombile.analytics;

import android.content.Context;

import com.avos.avoscloud.AVAnalytics;
import com.cyvivan.electrombile.application.App;

public class AnalyticsReporter {

    /**
     * Each constant picks one branch of the switch in reportEvent; a constant with no matching
     * case would send nothing.
     */
    public enum EventType{

        XC_JSFile_NeedUpdate, //检测当前最新版本js文件
        XC_JSFile_Start_DownLoad, //开始下载js文件
        XC_JSFile_Success_DownLoad, //下载js最新文件成功
        XC_JSFile_Fail_DownLoad, //下载js文件失败
        XC_JSFile_Success_Delete,//删除js文件成功
        XC_JSFile_Fail_Delete //删除js文件失败
    }

    /**
     * 上报事件
     * @param eventType 事件类型
     * @param label 标签
     */
    public static void reportEvent(EventType eventType,String label)
    {
        reportEvent(eventType,label,null);
    }

    /**
     * 事件上报
     * @param eventType 事件类型
     * @param label 标签
     * @param msg 简要信息
     */
    public static void reportEvent(EventType eventType,String label,String msg)
    {
        // The application context is fetched here, so callers never have to supply one.
        Context mContext = App.getAppContext();
        switch (eventType)
        {
            case XC_JSFile_NeedUpdate:
                // msg is appended as the previous version, e.g. msg "3" gives "find new
                // version,pre veison is 3".
                AVAnalytics.onEvent(mContext,label,"find new version,pre veison is "+msg);
                break;

            case XC_JSFile_Start_DownLoad:
                AVAnalytics.onEvent(mContext,label,"start download new File");
                break;

            case XC_JSFile_Success_DownLoad:
                AVAnalytics.onEvent(mContext,label,"success download new File");
                break;

            case XC_JSFile_Fail_DownLoad:
                AVAnalytics.onEvent(mContext,label,"fail to downLoad file "+msg);
                break;

            case XC_JSFile_Success_Delete:
                AVAnalytics.onEvent(mContext,label,"success to delete file");
                break;

            case XC_JSFile_Fail_Delete:
                AVAnalytics.onEvent(mContext,label,"fail to delete file "+msg);
                break;
        }
    }
}
