// Stand-in for Google Play services' availability check (the Play services host program is not available here):
// only what the app calls. It reports Play services as present and up to date. Java, so that callers see the
// Task<Void> in the same (platform-typed) form as the real class. It replaces the class of the same name that
// play-services-base (on the class path) carries, whose check fails where no Play services app is installed.
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A Task (the real one from play-services-tasks) that has already completed successfully. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Tasks.forResult(null);
    }
}
