// Stand-in for the Facebook SDK, not the real library: a sign-in, sharing and analytics service is
// not rebuilt here; no results ever come back, so a manager has nothing to route.
package com.facebook;

public interface CallbackManager {

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
