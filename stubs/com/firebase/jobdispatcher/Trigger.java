// Stand-in for Firebase JobDispatcher's Trigger: when a job runs. The stand-in runs it at the
// start of its window.
package com.firebase.jobdispatcher;

public class Trigger {
    final int mWindowStart;

    private Trigger(int windowStart) {
        mWindowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        // windowEnd is ignored here, while JobDispatcher may run the job anywhere inside the
        // window.
        return new Trigger(windowStart);
    }
}
