// Stand-in for Firebase JobDispatcher's JobParameters: the tag of the job being run.
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String mTag;

    JobParameters(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
