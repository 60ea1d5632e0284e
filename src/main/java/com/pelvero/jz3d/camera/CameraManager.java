/*
 * A lazily created single instance. It keeps the request code for the permission dialog and acts
 * on the activity the engine currently shows. openAlbumAgain either asks for the media permission
 * and returns, or starts the image picker. The picked image comes back to that activity's
 * onActivityResult under REQUEST_CODE_ALBUM.
 */
package com.pelvero.jz3d.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.utils.Log;

/**
 * Opens the system album for the game. Asks for the storage permission first, with the tag as
 * request code; GYMainActivity calls openAlbumAgain once that code is granted.
 */
public class CameraManager {

    /** Request code of the album picker. */
    public static final int REQUEST_CODE_ALBUM = 0x4A1;

    private static CameraManager sInstance;

    /**
     * Stays 0 until setPermissionTag is called, and the permission request is sent with this
     * value.
     */
    private int mPermissionTag;

    public static CameraManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    private CameraManager() {
    }

    public void setPermissionTag(int requestCode) {
        mPermissionTag = requestCode;
    }

    public void openAlbumAgain() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e("openAlbumAgain: no current activity");
            return;
        }
        // From Android 13 (TIRAMISU), reading images needs READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Before Android 6, permissions are granted at install, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult under
            // mPermissionTag. The picker does not open in this call.
            activity.requestPermissions(new String[]{permission}, mPermissionTag);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }
}
