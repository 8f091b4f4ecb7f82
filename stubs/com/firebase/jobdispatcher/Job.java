// Stand-in for Firebase JobDispatcher's Job: which service runs, under what tag, and when.
package com.firebase.jobdispatcher;

public class Job {
    final Class<? extends JobService> mService;
    final String mTag;
    final Trigger mTrigger;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mTrigger = builder.mTrigger;
    }

    public static class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private Trigger mTrigger;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        // Every caller asks for a one-off job, and the stand-in runs each job once.
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mTrigger = trigger;
            return this;
        }

        /**
         * There is no check here. The library's build throws for an invalid job, such as one with
         * no service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
