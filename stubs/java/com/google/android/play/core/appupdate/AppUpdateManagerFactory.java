// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play in-app update, not on the class
// path here). There is no app store here: the manager answers that no update is available (the available version is
// the installed one), so start-up goes on, and an update flow never starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                int installed = 0;
                try {
                    installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not installed as a package: version 0
                }
                return Tasks.forResult(new AppUpdateInfo(app.getPackageName(), installed, UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return info.isUpdateTypeAllowed(appUpdateType);
            }
        };
    }
}
