// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not served here): asks Android for the
// permissions that are not granted yet, through the activity's result registry.
package com.hjq.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger KEYS = new AtomicInteger();

    private final ComponentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    public static XXPermissions with(Context context) {
        while (!(context instanceof ComponentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new XXPermissions((ComponentActivity) context);
    }

    private XXPermissions(ComponentActivity activity) {
        mActivity = activity;
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(mPermissions, true);
            return;
        }
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = mActivity.getActivityResultRegistry().register("XXPermissions" + KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> refused = new ArrayList<>();
                    for (String permission : mPermissions) {
                        boolean ok = !denied.contains(permission) || Boolean.TRUE.equals(result.get(permission));
                        (ok ? granted : refused).add(permission);
                    }
                    callback.onGranted(granted, refused.isEmpty());
                    if (!refused.isEmpty()) {
                        callback.onDenied(refused, !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, refused.get(0)));
                    }
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(denied.toArray(new String[0]));
    }

    /** Opens the app's page in the system settings */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        // The permission list is not read here, so the app's details page always opens.
        // XXPermissions uses the list to choose the settings page, which for special permissions
        // is a different one.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
