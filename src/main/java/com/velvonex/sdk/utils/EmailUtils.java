/*
 * Composes a feedback email and hands it to a mail app: sendFeedbackEmail builds an ACTION_SEND
 * intent with the recipient, a subject carrying the app name, and a body of localized labels
 * followed by the server and role ids, role name, device name and device UUID. setClassName then
 * pins the intent to the first installed client from a fixed list of four, and if none is
 * installed the intent stays implicit with type message/rfc822. Any failure while building or
 * starting it is caught and printed.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.core.R;

/*
 * Email utils
 */
public class EmailUtils {

    /**
     * Each array holds a mail app's package name at index 0 and its compose activity class at
     * index 1.
     */
    private static final String[] GOOGLE = new String[]{"com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal"};
    private static final String[] YAHOO = new String[]{"com.yahoo.mobile.client.android.mail", "com.yahoo.mail.ui.activities.ComposeActivity"};
    private static final String[] AOL = new String[]{"com.aol.mobile.aolapp", "com.aol.mobile.aolapp.mail.ui.compose.ComposeMailShareIntentActivity"};
    private static final String[] OUTLOOK = new String[]{"com.microsoft.office.outlook", "com.microsoft.office.outlook.compose.ComposeLauncherActivity"};

    public static void sendFeedbackEmail(Context context, String to, String serverId, String roleId, String roleName) {

        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            StringBuffer stringBuffer = new StringBuffer();
            // Each value ends with a newline, and the device line joins the device name and UUID
            // with a hyphen, e.g. "Google Pixel 5-" followed by the UUID.
            stringBuffer.append(context.getResources().getString(R.string.jh_email_server_id)).append(serverId + "\n")
                    .append(context.getResources().getString(R.string.jh_email_role_id)).append(roleId + "\n")
                    .append(context.getResources().getString(R.string.jh_email_role_name)).append(roleName + "\n")
                    .append(context.getResources().getString(R.string.jh_email_device_name)).append(DeviceUtil.getDeviceName() + "-" + DeviceInfo.getInstance().getDeviceUUID() + "\n")
                    .append(context.getResources().getString(R.string.jh_email_context));
            i.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.jh_email_title, ApkInfo.getApkName()));
            i.setType("message/rfc822");
            Intent.createChooser(i, "Choose Email Client");

            setClassName(i);
            // NEW_TASK is required because the given context may not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void setClassName(Intent i) {
        // Clients are tried in a fixed order and the first installed one wins, so later entries
        // are used only when the earlier ones are absent.
        if (ApkInfo.checkApkExist(GOOGLE[0])) {
            i.setClassName(GOOGLE[0], GOOGLE[1]);
            return;
        }
        if (ApkInfo.checkApkExist(YAHOO[0])) {
            i.setClassName(YAHOO[0], YAHOO[1]);
            return;
        }
        if (ApkInfo.checkApkExist(AOL[0])) {
            i.setClassName(AOL[0], AOL[1]);
            return;
        }
        if (ApkInfo.checkApkExist(OUTLOOK[0])) {
            i.setClassName(OUTLOOK[0], OUTLOOK[1]);
            return;
        }

    }

}
