// Stand-in for Facebook login's CallbackManager: the stand-in's login answers at once, without
// an activity, so no activity result is its.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * This always gives false; the library's manager passes results on to registered callbacks.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
