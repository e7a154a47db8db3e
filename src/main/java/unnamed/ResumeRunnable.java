package unnamed;

import com.velraren.digisoul.AppActivity;

/** On resume: full screen again, and a logged-in game shows its state. */
public class ResumeRunnable implements Runnable {
    private final AppActivity a;

    public ResumeRunnable(AppActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.setFullscreenMode();
        if (AppActivity.isLoggedIn(a)) a.handleGameState(false);
    }
}
