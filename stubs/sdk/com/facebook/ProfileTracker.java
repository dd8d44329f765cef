// Stand-in for the Facebook SDK's ProfileTracker.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * A new tracker here does nothing until startTracking is called, unlike the Facebook SDK, whose
 * constructor starts tracking.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!started.contains(this)) {
            started.add(this);
        }
    }

    public void stopTracking() {
        started.remove(this);
    }

    static void changed(Profile old, Profile current) {
        for (ProfileTracker tracker : new ArrayList<>(started)) {
            tracker.onCurrentProfileChanged(old, current);
        }
    }
}
