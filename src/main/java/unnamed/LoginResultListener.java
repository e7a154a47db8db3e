/*
 * Code 0 means success. For example, code 0 with "u1|t1" gives "ok|u1|t1", and code 5 with "x"
 * gives "fail|5|x".
 */
package unnamed;

import com.velraren.digisoul.AppActivity;

/** The platform login's result reaches the game as type 4028: "ok|uid|token" or "fail|code|reason". */
public class LoginResultListener implements PlatformSdk.Listener {
    private final AppActivity activity;

    public LoginResultListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String data) {
        activity.handlePlatformResponse(4028, code == 0 ? "ok|" + data : "fail|" + code + "|" + data, 0);
    }
}
