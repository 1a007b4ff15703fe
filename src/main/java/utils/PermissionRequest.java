package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequest {
    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public PermissionRequest(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    /** Runs the action at once when every permission is granted, else asks for them. */
    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    /** Runs the action once the permissions were granted. */
    public void onPermissionGranted(Activity activity) {
        action.run();
    }

    /** Tells the user the permission is needed. */
    public void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, "Permission is needed to save the file.", Toast.LENGTH_LONG).show();
    }
}
