/*
 * Declares the entry point for opening the customer center, plus a factory that lazily creates one
 * shared PPCustomerCenterImpl using double-checked locking.
 */
package com.brareno.customercenter;

import android.app.Activity;

import com.brareno.base.callback.PPCallback;
import com.brareno.customercenter.internal.PPCustomerCenterImpl;

public interface PPCustomerCenter {

    void openCustomerCenter(Activity activity, String category, PPCallback<Void> callback);

    class Factory {
        /**
         * volatile makes a thread that passes the unlocked null check see a fully constructed
         * instance.
         */
        private volatile static PPCustomerCenter instance;

        public static PPCustomerCenter getInstance(){
            if(instance == null){
                synchronized (PPCustomerCenter.class){
                    // Re-checked under the lock so that two threads racing past the first check
                    // still create only one instance.
                    if(instance==null){
                        instance = new PPCustomerCenterImpl();
                    }
                }
            }
            return instance;
        }
    }
}
