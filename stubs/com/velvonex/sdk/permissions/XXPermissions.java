// Stands in for XXPermissions (com.github.getActivity:XXPermissions), used without import from this package. It asks
// the Android host for real: the request goes through a headless fragment that receives onRequestPermissionsResult.
package com.velvonex.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every permission here goes to the system dialog through requestPermissions, unlike the
 * XXPermissions library, which also handles special permissions such as SYSTEM_ALERT_WINDOW or
 * MANAGE_EXTERNAL_STORAGE by opening their own settings pages.
 */
final class XXPermissions {

    /** The request code of the app-details settings page; its result comes back through onActivityResult. */
    static final int REQUEST_CODE = 1025;

    /** Permissions the user has denied in a request; only these can be permanently denied. */
    private static final Set<String> deniedOnce = new HashSet<>();

    private final Activity activity;
    private List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    static XXPermissions with(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            throw new IllegalArgumentException("The context must belong to an Activity");
        }
        return new XXPermissions((Activity) c);
    }

    XXPermissions permission(List<String> permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("The requested permission cannot be empty");
        }
        if (isGranted(activity, permissions)) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        return !AndroidVersion.isAndroid6()
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Denied after a request, and the system would no longer show a rationale: "don't ask again". */
    static boolean isPermanentDenied(Activity activity, String permission) {
        synchronized (deniedOnce) {
            if (!deniedOnce.contains(permission)) {
                return false;
            }
        }
        return AndroidVersion.isAndroid6() && !isGranted(activity, permission)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Opens this app's details page in the system settings, for result REQUEST_CODE. */
    static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE);
        }
    }

    /** Asks the system once it is attached, reports the answer, then removes itself. */
    public static final class PermissionFragment extends Fragment {

        static final String TAG = "XXPermissions.PermissionFragment";
        private static final int PERMISSION_REQUEST_CODE = 1024;

        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without its request: nothing to ask for.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != PERMISSION_REQUEST_CODE || callback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                int index = indexOf(names, permissions[i]);
                boolean ok = index >= 0 && index < grantResults.length
                        ? grantResults[index] == PackageManager.PERMISSION_GRANTED
                        : isGranted(activity, permissions[i]);
                (ok ? granted : denied).add(permissions[i]);
            }
            synchronized (deniedOnce) {
                deniedOnce.addAll(denied);
            }
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                cb.onGranted(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                cb.onGranted(granted, false);
            }
            boolean never = false;
            for (String permission : denied) {
                never |= isPermanentDenied(activity, permission);
            }
            cb.onDenied(denied, never);
        }

        private static int indexOf(String[] names, String permission) {
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (permission.equals(names[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
