package com.teldalia.kt.longsocket;

import android.app.Service;
import android.os.AsyncTask;

/**
 * Runs the blocking connection loop off the main thread and stops the service when it returns.
 */
public class SavTask extends AsyncTask<Void, Void, Void> {

    private final Service svc;
    private final ShakeAndVibrate sav;

    public SavTask(final Service svc, final ShakeAndVibrate sav) {
        this.svc = svc;
        this.sav = sav;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // the loop runs from its task's start: an earlier loop that ended meanwhile cleared the flag
        ShakeAndVibrate.loopState = true;
        sav.loop();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        // Loop ended, so the service has nothing left to do.
        svc.stopSelf();
    }
}
