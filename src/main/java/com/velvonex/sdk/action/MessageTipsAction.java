/*
 * Fetches server-defined tip messages for a scene and opens a matching activity or dialog for
 * each, and reports tip closes back to the server. showMessageList builds a request Model and
 * walks the returned array; each entry's type selects an image, text, queue or score window, and
 * its status decides whether the window can be closed. All windows are started from the stored
 * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity from a non-activity context. showPreRegWindow opens a separate pre-registration tip
 * built from a reward bean.
 */
package com.velvonex.sdk.action;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.GoogleRewardBean;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.ui.msgtips.GooglePreRegisterTipsActivity;
import com.velvonex.sdk.ui.msgtips.ImageMsgTipsActivity;
import com.velvonex.sdk.ui.msgtips.QueueMsgTipsActivity;
import com.velvonex.sdk.ui.msgtips.TextMsgTipsActivity;
import com.velvonex.sdk.ui.widget.UserScoreDialog;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

public class MessageTipsAction {

    private static MessageTipsAction mInstance;

    private MessageTipsAction() {
    }

    /**
     * Created on the first call and reused afterwards; the check is done without locking.
     */
    public static MessageTipsAction getInstance() {
        if (mInstance == null) {
            mInstance = new MessageTipsAction();
        }
        return mInstance;
    }

    public void showMessageList(int sense, User user) {
        Model model = new Model();
        Model.message message = new Model.message();
        message.setSense(sense);
        model.setMessage(message);
        // With a null user the request keeps whatever user id the Model holds by default.
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
        }
        VelvonexHttpHelper.getInstance().getMessageTipsList(model, (code, logData) -> {
            // Code 1 means the request failed, and no window is shown.
            if (code == 1) {
                return;
            }
            for (int i = 0; i < logData.length(); i++) {
                JSONObject msg = logData.optJSONObject(i);
                int status = msg.optInt("status", 0);
                // Status 0 or 3 ends the whole loop, not just this entry: for statuses 1, 3, 2
                // only the first message is shown.
                if (status == 0 || status == 3) {
                    break;
                }
                int id = msg.optInt("id", 0);
                int type = msg.optInt("type", 0);
                // Only status 2 makes a window closeable; status 1 and any other continuing status
                // produce one that cannot be closed.
                boolean closeable = status == 2;
                JSONObject content = msg.optJSONObject("content");

                // A type other than 1 to 4 is skipped silently and the loop moves on to the next
                // message.
                if (type == 1) {
                    showImageWindow(sense, id, closeable, content);
                } else if (type == 2) {
                    showTextWindow(sense, id, closeable, content);
                } else if (type == 3) {
                    showQueueWindow(sense, id, closeable, content);
                } else if (type == 4) {
                    // Type 4 uses the content-free score dialog on the current activity and passes
                    // the app package name as its last argument.
                    new UserScoreDialog(AndroidManager.getIns().getCurrActivity(), id, sense, ApkInfo.getApkPackageName()).show();
                }
            }
        });
    }

    public void reportMessageTipClose(int id) {
        Model model = new Model();
        Model.message message = new Model.message();
        message.setTips_message_id(id);
        model.setMessage(message);
        // Sends an empty user id when nobody is logged in.
        model.getUser().setUser_id(AccountManager.newInstance().getUser() != null ? AccountManager.newInstance().getUser().getUid() : "");
        VelvonexHttpHelper.getInstance().reportMessageTipClose(model);
    }

    private void showImageWindow(int sense, int id, boolean closeable, JSONObject content) {
        // A message with no content object opens nothing; the same guard appears in each window
        // builder.
        if (content == null) {
            return;
        }
        Context context = AndroidManager.getIns().getContext();
        String title = content.optString("title");
        int jump_type = content.optInt("jump_type");
        String jump_link = content.optString("jump_link");
        String image_url = content.optString("image");
        Intent intent = new Intent(context, ImageMsgTipsActivity.class);
        intent.putExtra("sense", sense);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("closeable", closeable);
        intent.putExtra("jump_type", jump_type);
        intent.putExtra("jump_link", jump_link);
        intent.putExtra("image_url", image_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    private void showTextWindow(int sense, int id, boolean closeable, JSONObject content) {
        if (content == null) {
            return;
        }
        Context context = AndroidManager.getIns().getContext();
        String title = content.optString("title");
        String msg_content = content.optString("description");
        Intent intent = new Intent(context, TextMsgTipsActivity.class);
        intent.putExtra("sense", sense);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("content", msg_content);
        intent.putExtra("closeable", closeable);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showQueueWindow(int sense, int id, boolean closeable, JSONObject content) {
        if (content == null) {
            return;
        }
        Context context = AndroidManager.getIns().getContext();
        String title = content.optString("title");
        String msg_content = content.optString("description");
        // The server value is in milliseconds and is converted to whole seconds before being cast
        // to int, so 90500 becomes 90; a missing field gives 0.
        int end_time = (int) (content.optLong("end_time") / 1000);
        Intent intent = new Intent(context, QueueMsgTipsActivity.class);
        intent.putExtra("sense", sense);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("content", msg_content);
        intent.putExtra("end_time", end_time);
        intent.putExtra("closeable", closeable);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only the title and banner url are passed to the activity; a null bean opens nothing.
     */
    public void showPreRegWindow(GoogleRewardBean bean) {
        if (bean == null) {
            return;
        }
        Log.d("showPreRegWindow");
        Context context = AndroidManager.getIns().getContext();
        String title = bean.getTitle();
        String bannerUrl = bean.getBannerUrl();
        Intent intent = new Intent(context, GooglePreRegisterTipsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("image_url", bannerUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
