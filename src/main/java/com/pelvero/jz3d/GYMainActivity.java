/*
 * Hosts the game as its main screen. Each overridden lifecycle callback runs the base activity's
 * handling first and then forwards to the SDK singleton returned by newInstance(). The destroy,
 * activity-result and save/restore callbacks also forward to the sdkApi built in initSdkApi.
 * Permission results with request code 1 are handled here: a grant reopens the album through
 * CameraManager, and a denial shows a retry dialog the first time and a settings dialog after
 * that, tracked by a boolean in the SharedPreferences file "permissions1".
 */
package com.pelvero.jz3d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.pelvero.jz3d.camera.CameraManager;
import com.pelvero.jz3d.permission.util.LogUtil;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AndroidManager;

/**
 * 游戏主Activity
 */
public class GYMainActivity extends GYBaseActivity {

    @Override
    protected SdkApiBase initSdkApi() {
        // Builds the sdkApi that onDestroy, onActivityResult and the save/restore callbacks use,
        // from this activity and the UserSystemImpl singleton.
        return new SdkApiBase(this, UserSystemImpl.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the camera manager's permission tag to 1. Request code 1 is the only code
        // onRequestPermissionsResult acts on.
        CameraManager.getInstance().setPermissionTag(1);
        // Registers this activity as the current one before the SDK's own onCreate runs.
        AndroidManager.getIns().setCurrActivity(this);
        VelvonexSDK.newInstance().onCreate(savedInstanceState);


        // When the activity is recreated with saved state, the restore is called here directly, so
        // the bundle passes through sdkApi before the platform restore.
        if (null != savedInstanceState) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VelvonexSDK.newInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VelvonexSDK.newInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VelvonexSDK.newInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sdkApi is released after the base teardown and before the SDK's own onDestroy.
        sdkApi.onDestroy();
        VelvonexSDK.newInstance().onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VelvonexSDK.newInstance().onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VelvonexSDK.newInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkApi.onActivityResult(requestCode, resultCode, data);
        VelvonexSDK.newInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // sdkApi writes into outState before the platform saves the activity's own state.
        sdkApi.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        sdkApi.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Shown on the first denial. The "again" button asks for the same permissions with request
     * code 1, which leads back into onRequestPermissionsResult. The other button only closes the
     * dialog.
     */
    public void first(int requestcode, String[] permissions) {
        String title = LanguageUtil.getString("permission_deny_title");
        String message = LanguageUtil.getString("permission_deny_content_first");
        String iknow = LanguageUtil.getString("permission_iknow");
        String again = LanguageUtil.getString("permission_again");
        new AlertDialog.Builder(GYMainActivity.this).setTitle(title).setMessage(message)
                .setNegativeButton(again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GYMainActivity.this.requestPermissions(permissions, 1);
                    }
                }).setPositiveButton(iknow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Shown on later denials. Instead of asking again, the positive button opens this app's system
     * details screen, using the settings action and a "package:" URI built from getPackageName().
     */
    public void second(int requestcode) {

        String title = LanguageUtil.getString("permission_deny_title");
        String message = LanguageUtil.getString("permission_deny_content_second");
        String iknow = LanguageUtil.getString("permission_iknow");
        String goset = LanguageUtil.getString("permission_goset");

        new AlertDialog.Builder(GYMainActivity.this).setTitle(title).setMessage(message)
                .setNegativeButton(iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(goset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same string is both the preferences file name and the boolean key. For example,
        // request code 1 gives "permissions1" for both.
        String key = "permissions" + requestCode;
        SharedPreferences sp = getSharedPreferences(key, MODE_PRIVATE);

        LogUtil.e( "key=" + key);

        if (requestCode == 1) {

            // Only the first entry of grantResults is checked. An empty array counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraManager.getInstance().openAlbumAgain();
            } else {

                // A missing flag reads as true, so the first denial after install takes the
                // first() path. The flag is then stored as false before the dialog is chosen, so
                // every later denial goes to second().
                boolean isFirst = sp.getBoolean(key, true);

                LogUtil.e("isFirst=" + isFirst);

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(key, false);
                editor.apply();
                if (isFirst) {
                    first(requestCode, permissions);
                } else {
                    second(requestCode);
                }
            }
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public String getDefaultLanguage() {
        // Reports "cn" as this activity's default language code.
        return "cn";
    }

}
