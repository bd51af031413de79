package com.brareno.push;

import com.brareno.push.internal.PPPushImpl;

/**
 * Push messages shown as notifications. The listeners are set through PPSdk, which casts the
 * instance to PPPushImpl.
 */
public interface PPPush {

    class Factory {
        private static volatile PPPush instance;

        public static PPPush getInstance() {
            if (instance == null) {
                synchronized (PPPush.class) {
                    if (instance == null) {
                        instance = new PPPushImpl();
                    }
                }
            }
            return instance;
        }
    }
}
