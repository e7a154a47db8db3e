/*
 * On API 23 and up, asks for every permission the manifest declares that is both ungranted and of
 * dangerous base level. After a denial with no rationale allowed, the result callback opens the
 * app's settings screen, and onActivityResult reruns checkPermissions when that screen returns.
 * The activity must forward both callbacks here for this to work.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the app declares and lacks. One the user refused for good is left to the
 * app's settings screen; on return from it the check runs again.
 */
public class PermissionHelper {
    private static final int REQUEST_PERMISSIONS = 7301;
    private static final int REQUEST_SETTINGS = 7302;
    private static final PermissionHelper sInstance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return sInstance;
    }

    public void checkPermissions(Activity activity) {
        // Runtime permission requests exist only from API 23, so older devices return with nothing
        // asked.
        if (Build.VERSION.SDK_INT < 23) return;
        List<String> missing = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            String[] declared = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A package with no requested permissions gives a null array, which is read here as
            // empty.
            for (String p : declared == null ? new String[0] : declared) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED && isDangerous(pm, p)) missing.add(p);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves missing empty, so nothing is requested.
            Log.w("PermissionHelper", e);
        }
        if (!missing.isEmpty()) activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            // The mask strips the flag bits so only the base level is compared; an unknown
            // permission counts as not dangerous.
            return (pm.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            Log.w("PermissionHelper", "denied: " + permissions[i]);
            // A denial that still allows a rationale is only logged and not asked again. The
            // settings screen opens once, for the first permanent denial, and then the loop stops.
            if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), REQUEST_SETTINGS);
                return;
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Runs whatever the resultCode, so backing out of settings still rechecks and may ask
        // again.
        if (requestCode == REQUEST_SETTINGS) checkPermissions(activity);
    }
}
