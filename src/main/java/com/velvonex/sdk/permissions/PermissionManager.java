/*
 * Asks the user for a set of runtime permissions through a chain of PermissionDialog prompts and
 * the XXPermissions library, then reports granted and denied lists to a PermissionCallBack.
 * requestPermission answers at once before Android 6 or when all permissions are held. Otherwise
 * it shows the settings prompt when every missing permission carries a never-ask flag, or else the
 * tip prompt. Confirming the tip calls request, and a denial there leads to the retry prompt or
 * the settings prompt. A return from settings comes back through onActivityResult, and most paths
 * end in checkPermissionsAndCallBack, which rechecks each permission.
 */
package com.velvonex.sdk.permissions;

import android.content.Intent;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PermissionCallBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one permission request at a time. The single shared instance holds the current list,
 * callback and result lists, and a new request replaces them. A flag per permission in
 * "velvonex_permission_file" marks it as permanently denied.
 */
public class PermissionManager {


    /**
     * Created lazily by get, with no synchronization.
     */
    private static PermissionManager ins;

    private PermissionParams permissionParams;

    private List<String> permissionList;

    /**
     * 权限结果回调接口
     */
    private PermissionCallBack permissionCallBack;

    private List<String> grantPermissions = new ArrayList<>();

    private List<String> deniedPermissions = new ArrayList<>();

    /**
     * Type codes passed to PermissionDialog, matching its branches: 1 single-OK tip, 2 retry after
     * denial, 3 settings prompt.
     */
    private static final int DENIED_TYPE = 2;
    private static final int NEVER_TYPE = 3;

    private static final int TIP_TYPE = 1;


    private PermissionManager() {

    }

    public static PermissionManager get() {
        if (ins == null) {
            ins = new PermissionManager();
        }
        return ins;
    }

    public void requestPermission(PermissionParams permissionParams, PermissionCallBack permissionCallBack) {
        // The result lists are cleared, not replaced, so a callback that kept them from an earlier
        // request sees them emptied.
        deniedPermissions.clear();
        grantPermissions.clear();
        this.permissionParams = permissionParams;
        this.permissionList = permissionParams.getPermissions();
        this.permissionCallBack = permissionCallBack;

        // Below Android 6 runtime permissions are granted at install, so the whole list is
        // reported as granted with an empty denied list.
        if (!AndroidVersion.isAndroid6()) {
            if (this.permissionCallBack != null) {
                this.permissionCallBack.onCall(permissionList, deniedPermissions);
            }
            return;
        }

        if (XXPermissions.isGranted(this.permissionParams.getActivity(), permissionList)) {
            // With every permission held, each never-ask flag stored for the list is reset to
            // false.
            clearPermissionState(permissionList);
            if (this.permissionCallBack != null) {
                this.permissionCallBack.onCall(permissionList, deniedPermissions);
            }
            return;
        }

        // Example: with CAMERA flagged and LOCATION missing but not flagged, the check fails and
        // the tip prompt appears; with only flagged permissions missing, the settings prompt is
        // shown directly.
        if(checkAllPermissionNever(getDeniedPermissions())){
            showNeverDialog(permissionList);
        }else{
            showTipDialog();
        }

    }

    private void showTipDialog(){
        PermissionDialog permissionDialog = new PermissionDialog(permissionParams.getActivity(),
                TIP_TYPE,
                permissionParams.getRequestPermissionTip(),
                new ApiCallBack<String>() {
                    @Override
                    public void onFinished(int code, String data) {
                        // On cancel, grantPermissions is still empty from the reset in
                        // requestPermission, so the full requested list is reported as denied.
                        if (code == 0) {
                            request();
                        } else {
                            if (permissionCallBack != null) {
                                permissionCallBack.onCall(grantPermissions, permissionList);
                            }
                        }
                    }
                });
        permissionDialog.show();
    }

    private void request(){
        // Only permissions not yet held are requested, and the list is kept final so that onDenied
        // can test it after the system prompt.
        final List<String> deniedPermissions = getDeniedPermissions();
        XXPermissions.with(permissionParams.getActivity())
                // 申请多个权限
                .permission(deniedPermissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Log.d("获取all权限成功");
                            checkPermissionsAndCallBack();
                        } else {
                            Log.d("获取部分权限成功，但部分权限未正常授予");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Flags are stored before the check below, so checkAllPermissionNever sees
                        // the permanent denials from this round.
                        saveNeverPermission(permissions);
                        // The settings prompt is chosen only when every denied permission is
                        // flagged and no requested permission is held. Example: A is denied with
                        // never-ask while B is granted, so isGranted is true and the retry prompt
                        // shows instead.
                        if (checkAllPermissionNever(permissions)&&!isGranted(deniedPermissions )) {
                            Log.d("全部永久拒绝授权");
                            showNeverDialog(permissions);
                        } else {
                            Log.d("获取权限失败");
                            showDeniedDialog();
                        }
                    }

                });
    }

    private void showNeverDialog(final List<String> permissions){
        PermissionDialog permissionDialog = new PermissionDialog(permissionParams.getActivity(),
                NEVER_TYPE,
                permissionParams.getSettingPermissionTip(),
                new ApiCallBack<String>() {
                    @Override
                    public void onFinished(int code, String data) {
                        if (code == 0) {
                            // Opens the system settings page; the return is handled in
                            // onActivityResult, which rechecks and reports.
                            XXPermissions.startPermissionActivity(permissionParams.getActivity(), permissions);
                        } else {
                            checkPermissionsAndCallBack();
                        }
                    }
                });
        permissionDialog.show();
    }


    private void showDeniedDialog() {
        PermissionDialog permissionDialog = new PermissionDialog(permissionParams.getActivity(),
                DENIED_TYPE,
                permissionParams.getDeniedPermissionTip(),
                new ApiCallBack<String>() {
                    @Override
                    public void onFinished(int code, String data) {
                        if (code == 0) {
                            request();
                        } else {
                            checkPermissionsAndCallBack();
                        }
                    }
                });
        permissionDialog.show();
    }

    /**
     * 校验同意和拒绝的权限，并回调
     */
    private void checkPermissionsAndCallBack() {
        // Rebuilds both lists from the live state of each requested permission through the app
        // context. Each granted permission has its never-ask flag reset so it will not route to
        // the settings prompt later.
        grantPermissions.clear();
        deniedPermissions.clear();
        for (String permission : permissionList) {
            if (XXPermissions.isGranted(AndroidManager.getIns().getContext(), permission)) {
                grantPermissions.add(permission);
                SPUtil.saveToSharedPreferences(permission, false, "velvonex_permission_file");
            } else {
                deniedPermissions.add(permission);
            }

        }
        if (permissionCallBack != null) {
            permissionCallBack.onCall(grantPermissions, deniedPermissions);
        }
    }


    private List<String> getDeniedPermissions() {
        List<String> deniedPermission = new ArrayList<String>();
        for (String permission : permissionList) {
            if (!XXPermissions.isGranted(AndroidManager.getIns().getContext(), permission)) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission;
    }



    /**
     * Returns true as soon as any one permission is held, and false for an empty list or when none
     * is held.
     */
    private boolean isGranted(List<String> permissions){
        for (String permission:permissions){
            if (XXPermissions.isGranted(AndroidManager.getIns().getContext(), permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拒绝并不再提示
     */
    private void saveNeverPermission(List<String> permissions) {
        for (String perm : permissions) {
            if (XXPermissions.isPermanentDenied(permissionParams.getActivity(), perm)) {
                Log.d("永久拒绝授权:" + perm);
                SPUtil.saveToSharedPreferences(perm, true, "velvonex_permission_file");
            }
        }
    }

    /**
     * 校验永远拒绝权限
     */
    private boolean checkAllPermissionNever(List<String> permissions) {
        // An empty list yields true.
        for (String permission : permissions) {
            if (!SPUtil.getBooleanFromSharedPreferences(permission, "velvonex_permission_file")) {
                return false;
            }
        }
        return true;
    }

    private void clearPermissionState(List<String> permissions) {
        for (String permission : permissions) {
            SPUtil.saveToSharedPreferences(permission, false, "velvonex_permission_file");
        }
    }

    /**
     * The recheck runs only for the library's request code, and only while a request has set a
     * non-empty list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1025: 从权限设置页返回
        if (requestCode == XXPermissions.REQUEST_CODE) {
            if (permissionList != null && permissionList.size() > 0) {
                checkPermissionsAndCallBack();
            }
        }
    }

    /**
     * After this, dialog results and settings returns still run their checks, but report nothing,
     * since each report skips a null callback.
     */
    public void clearPermissionCallBack() {
        if(this.permissionCallBack!=null){
            this.permissionCallBack=null;
        }
    }


}
