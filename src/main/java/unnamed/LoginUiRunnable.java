/*
 * Only calls setFullscreenMode on the activity; whoever posts it decides on which thread and when
 * it runs.
 */
package unnamed;

import com.velraren.digisoul.AppActivity;

/** After the login UI started: the platform's screens may have shown the system bars, so hide them again. */
public class LoginUiRunnable implements Runnable {
    private final AppActivity activity;

    public LoginUiRunnable(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setFullscreenMode();
    }
}
