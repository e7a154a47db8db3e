/*
 * Restores full screen every time; handleGameState runs only when isLoggedIn reports the activity
 * as logged in.
 */
package unnamed;

import com.velraren.digisoul.AppActivity;

/** On resume: full screen again, and a logged-in game shows its state. */
public class ResumeRunnable implements Runnable {
    private final AppActivity activity;

    public ResumeRunnable(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setFullscreenMode();
        if (AppActivity.isLoggedIn(activity)) activity.handleGameState(false);
    }
}
