/*
 * Receives FCM callbacks as a FirebaseMessagingService. Incoming messages are logged, and a
 * message's notification part is shown through ToastUtil using its title and body. A data payload
 * is only logged, with the presence of the "af-uinstall-tracking" key choosing the log line. On a
 * new token, it is passed to AppsFlyer for uninstall tracking and then, on a pool thread, sent
 * with the installation id to the SDK server.
 */
package com.velvonex.sdk.firebase;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ThreadPoolUtils;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.Map;

public class VelvoNexFcmService extends FirebaseMessagingService {


  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    Log.d("VelvonexFcmService onMessageReceived: " + remoteMessage.getFrom());
    // Check if message contains a data payload.

    if (remoteMessage.getData().size() > 0) {
      Log.d("Message data payload: " + remoteMessage.getData());


      Map<String, String> data = remoteMessage.getData();
      // The key's presence only decides which log line is written; the payload is not otherwise
      // handled here.
      String afUninstallToken = data.get("af-uinstall-tracking");
      if (afUninstallToken != null) {
        Log.d("Uninstall check by AppsFlyer");
      } else {
        Log.d("Normal notification");
      }
    }

    if (remoteMessage.getNotification() != null) {
      String msg = remoteMessage.getNotification().getBody();
      String title = remoteMessage.getNotification().getTitle();
      // The title is passed in both of the helper's first two text parameters, followed by the
      // body.
      ToastUtil.showNotification(getBaseContext(),title,title,msg);
      Log.d("VelvonexFcmService onMessageReceived Body: " + msg + ", title:" + title);
    }


  }
  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
  }

  @Override
  public void onNewToken(final String token) {
    super.onNewToken(token);
    Log.d("FirebaseToken:" + token);

    // This runs before, and independently of, the installation id lookup below, so AppsFlyer
    // receives the token even when that lookup fails.
    AppsFlyerLib.getInstance()
        .updateServerUninstallToken(getApplicationContext(), token);

    ThreadPoolUtils.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        sendRegistrationToServer(token);
      }
    });
  }

  /**
   * The token is final because the success listener runs later; if getId fails, no registration is
   * sent.
   */
  private void sendRegistrationToServer(final String token) {

    FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
      @Override
      public void onSuccess(String id) {

        Log.d("FirebaseInstanceToken is " + token + ", FirebaseInstanceId is " + id);
        VelvonexHttpHelper.getInstance().sendFirebaseInfo(token, id, new ApiCallBack<String>() {
          @Override public void onFinished(int responseCode, String data) {

          }
        });
      }

    });

  }


}
