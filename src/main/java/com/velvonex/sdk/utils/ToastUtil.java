/*
 * Shows toasts and system notifications. All four toast methods share one static Toast created
 * from the AndroidManager context. Each new message therefore replaces the text and duration of
 * the current toast rather than queuing another one. showNotification posts a notification with
 * the default notification sound, and first creates its channel on Android 8.0 and later.
 */
package com.velvonex.sdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.core.R;

/**
 * Toast工具类
 */
public class ToastUtil {

    /**
     * Created on the first toast call and reused after that.
     */
    private static Toast mToast;

    public static void showLongToast(int textResId) {

        if (null == mToast) {
            mToast = Toast.makeText(AndroidManager.getIns().getContext(), textResId, Toast.LENGTH_LONG);
        } else {
            // A later short or long call sets its own duration along with the text.
            mToast.setText(textResId);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showShortToast(int textResId) {

        if (null == mToast) {
            mToast = Toast.makeText(AndroidManager.getIns().getContext(), textResId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(textResId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showLongToast(String text) {
        // Null or empty text shows nothing and leaves the current toast unchanged.
        if (TextUtils.isEmpty(text)) return;
        if (null == mToast) {
            mToast = Toast.makeText(AndroidManager.getIns().getContext(), text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showShortToast(String text) {
        // Null or empty text shows nothing and leaves the current toast unchanged.
        if (TextUtils.isEmpty(text)) return;
        if (null == mToast) {
            mToast = Toast.makeText(AndroidManager.getIns().getContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 显示通知栏
     *
     * @param context 上下文
     * @param id      渠道id
     * @param title   标题
     * @param text    内容
     */
    public static void showNotification(Context context, String id, String title, String text) {
        try {
            Intent intent = new Intent();
            // The channel name shown in system settings comes from one string resource, whatever
            // channel id is passed.
            String channelName = context.getString(R.string.jh_never_ask_title);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_IMMUTABLE gives every call the same immutable
            // PendingIntent. A mutability flag is required for apps targeting Android 12 and
            // later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // id is used as the channel id, so on Android 8.0 and later it matches the channel
            // created below.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id)
                    .setSmallIcon(R.drawable.common_full_open_on_phone)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(defaultUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Creating a channel with an id that already
            // exists updates it rather than adding a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(id, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
            // The notification id is fixed at 0, so each call replaces the previous notification
            // instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
