package helper;

import android.os.CountDownTimer;

import ui.MainActivity;

/**
 * Fires onFinish once, 3000 ms after start(); the 1000 ms ticks are ignored.
 */
public class InternetCountDownTimer extends CountDownTimer {

    private MainActivity mainActivity;

    public InternetCountDownTimer(MainActivity activity) {
        super(3000, 1000);
        mainActivity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Abort the privacy download if it has not delivered its text in time
        if(!Util.dataPrivacyText)
            mainActivity.privacyUrlConnection().cancel(true);
    }
}
