package com.lanriro.prototypewithdesign.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lanriro.prototypewithdesign.service.AssistiveService;

/**
 * Has no layout. Each launch either starts or stops AssistiveService and then finishes.
 */
public class AssistiveTouch extends Activity {

    /**
     * Method to stop the service if it is running, otherwise start it
     */
    private void toggleService() {
        Intent svc = new Intent(this, AssistiveService.class);
        // Whether to stop or start is decided by looking up AssistiveService by class name in the
        // running-services list.
        if (isServiceRunning(AssistiveService.class)) {
            stopService(svc);
        } else {
            startService(svc);
        }
        finish();
    }

    private boolean isServiceRunning(Class<AssistiveService> backgroundServiceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not cut off by a
        // result limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (backgroundServiceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check build version compatibility (rather if it is after or marshmallow or not?)
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Method to check if permission granted or not? If permission is granted then perform toggle
     * operation of service else redirect user to grant permission for system alert window
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings
                        .ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // finish() follows at once, so the service is not started on this launch. It is
                // toggled on a later launch once canDrawOverlays returns true.
                startActivityForResult(myIntent, 1234);
                finish();
            } else {
                toggleService();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Before Marshmallow the overlay permission is granted at install time, so no check is
            // needed.
            if (isMarshmallowOrLater()) {
                checkOverlayPermission();
            } else {
                toggleService();
            }
        } catch (Exception ex) {
            Log.e("AssistiveTouch", ex.toString());
        }
    }
}
