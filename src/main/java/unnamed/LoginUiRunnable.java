package unnamed;

import com.velraren.digisoul.AppActivity;

/** After the login UI started: the platform's screens may have shown the system bars, so hide them again. */
public class LoginUiRunnable implements Runnable {
    private final AppActivity a;

    public LoginUiRunnable(AppActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.setFullscreenMode();
    }
}
