// Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission 2.x, not served here): checks runtime permissions
// and asks for the missing ones through the activity's result registry; when some are refused it shows the denied
// message (with a way to the app's settings) before telling the listener.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TedPermission {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            if (listener == null) throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            if (permissions.length == 0) throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            final List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(context, p)) missing.add(p);
            }
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            // Any context that is not a ComponentActivity gets its missing permissions reported as
            // denied at once; the real library asks through an activity of its own, so it can ask
            // from any context.
            if (!(context instanceof ComponentActivity)) {
                // Without an activity nobody can be asked.
                denied(missing);
                return;
            }
            final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) context).getActivityResultRegistry().register(
                    "tedpermission#" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            launcher[0].unregister();
                            List<String> refused = new ArrayList<>();
                            for (String p : missing) {
                                if (!Boolean.TRUE.equals(result.get(p)) && !isGranted(context, p)) refused.add(p);
                            }
                            if (refused.isEmpty()) listener.onPermissionGranted();
                            else denied(refused);
                        }
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        }

        private void denied(final List<String> refused) {
            if (deniedMessage == null || !(context instanceof ComponentActivity)) {
                listener.onPermissionDenied(refused);
                return;
            }
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onPermissionDenied(refused);
                        }
                    })
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is told of the denial as soon as the settings screen
                            // opens; the real library waits for the return from settings and
                            // checks the permissions again before telling it.
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null)));
                            listener.onPermissionDenied(refused);
                        }
                    })
                    .show();
        }
    }
}
