/*
 * Reports selected SDK events to the Velvonex statistics backend. update turns each handled event
 * code into a Model named by its analysis event, fills in the user and, for role events, the role,
 * stamps data version 1.0 and sends it through VelvonexHttpHelper. The install-time "active" event
 * is sent once, guarded by a first_open flag in the velvonex_file preferences, and carries the
 * AppsFlyer UID read from those same preferences.
 */
package com.velvonex.sdk.observer;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.Map;

public class VelvonexStatisticsObserver implements IObserver {

    @Override
    public void update(IObservable observable, EventMessage message) {
        // Role events map to the backend names role_update, enter_game and create_role; codes with
        // no case here, such as payment, are not reported.
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate();
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case Constants.EventCode.ON_TRACK_EVENT:
                onTrackEvent(message);
                break;
            case Constants.EventCode.ON_ROLE_UPDATE:
                Log.d("VelvonexStatisticsObserver role_update");
                sendStatistics(message, "role_update");
                break;
            case Constants.EventCode.ON_ENTER_SERVER:
                Log.d("VelvonexStatisticsObserver enter_game");
                sendStatistics(message, "enter_game");
                break;
            case Constants.EventCode.ON_ROLE_CREATE:
                Log.d("VelvonexStatisticsObserver create_role");
                sendStatistics(message, "create_role");
                break;
            default:
                break;
        }
    }

    private void onTrackEvent(EventMessage message) {
        // Any failure, such as a missing event_tag or a null event_name, is printed and the event
        // is dropped.
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) message.obj;
            int tag = (int) (data.get("event_tag"));
            // Accepts the VELVONEX and COMMON tags, then only four comment and criticism event
            // names, and any other name is dropped.
            if (tag == Constants.EventTag.VELVONEX || tag == Constants.EventTag.COMMON) {
                String eventName = (String) data.get("event_name");
                if (eventName.equals("active_comment") || eventName.equals("comment_praise")
                        || eventName.equals("comment_criticism") || eventName.equals("criticism_submit")) {
                    Model model = new Model();
                    model = setUser(model);
                    model.getAnalysis_data().setEvent(eventName);
                    model.getAnalysis_data().setDate_ver("1.0");
                    VelvonexHttpHelper.getInstance().sendStatistics(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Model setUser(Model model) {


        try {
            Account account = AccountManager.newInstance().getAccount();
            User user = AccountManager.newInstance().getUser();

            // Without a user the model is still sent, with an empty id and the name "error"; a
            // user with no stored account leaves all user fields unset.
            if (user == null) {
                model.getUser().setUser_id("");
                model.getUser().setUser_name("error");
            } else if (account != null) {

                // Reached only when both user and account exist: the id comes from the user, and
                // the name from the account.
                model.getUser().setUser_id(user.getUid());
                model.getUser().setUser_name(account.getUserName());

                // Each account type maps to the backend's source label, e.g. GUEST to "tourist"
                // and PHONE to "tel"; an unmatched type leaves user_from unset.
                if (account.getUserType() == Constants.UserType.GUEST) {
                    model.getUser().setUser_from("tourist");
                } else if (account.getUserType() == Constants.UserType.OFFICIAL) {
                    model.getUser().setUser_from("email");
                } else if (account.getUserType() == Constants.UserType.FACEBOOK) {
                    model.getUser().setUser_from("facebook");
                } else if (account.getUserType() == Constants.UserType.NAVER) {
                    model.getUser().setUser_from("naver");
                } else if (account.getUserType() == Constants.UserType.TWITTER) {
                    model.getUser().setUser_from("twitter");
                } else if (account.getUserType() == Constants.UserType.GOOGLE) {
                    model.getUser().setUser_from("google");
                } else if (account.getUserType() == Constants.UserType.HUAWEI) {
                    model.getUser().setUser_from("huawei");
                } else if (account.getUserType() == Constants.UserType.KAKAO) {
                    model.getUser().setUser_from("kakao");
                } else if (account.getUserType() == Constants.UserType.PHONE) {
                    model.getUser().setUser_from("tel");
                }

            }
        } catch (Exception e) {
            // Exceptions are swallowed, so the caller gets whatever fields were filled before the
            // failure.
            e.printStackTrace();
        }

        return model;
    }

    private Model setRole(RoleInfo roleInfo, Model model) {
        // roleInfo must be non-null, and its level, name, server id and id are copied unchanged.
        model.getRole().setRole_level(roleInfo.getRoleLevel());
        model.getRole().setRole_name(roleInfo.getRoleName());
        model.getRole().setRole_server_id(roleInfo.getServerId());
        model.getRole().setRole_id(roleInfo.getRoleId());
        return model;
    }

    private void onCreate() {
        // The flag defaults to true, so a fresh preference store sends "active"; it is cleared
        // only after the send call returns, which keeps this a one-time event.
        if (SPUtil.getBooleanFromSharedPreferences("first_open", "velvonex_file", true)) {
            Log.d("VelvonexStatisticsObserver invoke onCreate");
            Model model = new Model();
            model.getAnalysis_data().setEvent("active");
            model.getAnalysis_data().setDate_ver("1.0");
            String afUid = SPUtil.getStringFromSharedPreferences("appsflyer_uid", "velvonex_file");
            model.getAnalysis_data().setAf_id(afUid);
            VelvonexHttpHelper.getInstance().sendStatistics(model);
            SPUtil.saveToSharedPreferences("first_open", false, "velvonex_file");
        }

    }

    private void onLoginSuccess() {
        Log.d("VelvonexStatisticsObserver invoke onLoginSuccess");
        Model model = new Model();
        // Sent on every successful login, with no first-time guard like the one on "active".
        model = setUser(model);

        model.getAnalysis_data().setEvent("login");
        model.getAnalysis_data().setDate_ver("1.0");

        VelvonexHttpHelper.getInstance().sendStatistics(model);
    }


    /**
     * The second argument becomes the analysis event name, and message.obj must hold a RoleInfo
     * under role_info, as ObserverManager.uploadRoleInfo puts it.
     */
    private void sendStatistics(EventMessage message, String eventValue) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");
        Model model = new Model();
        model = setUser(model);
        model = setRole(roleInfo, model);
        model.getAnalysis_data().setEvent(eventValue);
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.getInstance().sendStatistics(model);
    }
}
