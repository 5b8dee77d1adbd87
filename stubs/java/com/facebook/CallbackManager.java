/*
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not served as a jar). No
 * Facebook screen is ever opened, so no result belongs to it: onActivityResult() answers false
 * and the caller handles the result itself.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                // Always false here; the SDK's is true when a callback handles it.
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
