// Stand-in for kr.co.namee.permissiongen.PermissionGen (not served by Maven Central), written
// from this app's callers.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to the activity's method annotated with
 * PermissionSuccess or PermissionFail for the same request code (private methods included).
 * The activity passes its onRequestPermissionsResult on to onRequestPermissionsResult here.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Calls the success method at once when everything is already granted; otherwise asks for
     * the missing permissions.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callAnnotated(activity, PermissionSuccess.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Success when all asked permissions were granted; fail when any was refused or the request
     * was cancelled (no results).
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callAnnotated(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void callAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionSuccess
                    ? ((PermissionSuccess) annotation).requestCode()
                    : ((PermissionFail) annotation).requestCode();
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
                return;
            }
        }
    }
}
