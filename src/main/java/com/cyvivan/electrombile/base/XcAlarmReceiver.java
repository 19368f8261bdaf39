/*
 * When its broadcast arrives, it posts a notification asking the user to reactivate the app.
 * Tapping the notification relaunches LaunchPageActivity in a fresh task.
 */
package com.cyvivan.electrombile.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cyvivan.electrombile.ui.LaunchPageActivity;
import com.xunce.electrombile.R;

/**
 * <p/>
 * 应用进程退出后，弹出通知提示用户重新激活应用
 */
public class XcAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent mIntent = new Intent(context, LaunchPageActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TASK leaves
        // the launch page as the only activity in that task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, replacing the
        // extras of any earlier one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentTitle("通知");
        mBuilder.setContentText("程序已退出，PKE将无法继续正常工作。若想继续使用PKE,请点击此处重新激活应用");
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentIntent(mPendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // The fixed id 0 makes each broadcast replace the previous notification instead of
            // adding another.
            notificationManager.notify(0, mBuilder.build());
        }

    }
}
