/*
 * Declares the remote push operations: the allow flag, token fetch, topic subscribe and
 * unsubscribe, and topic listing. Its Factory hands out one shared PPPushRemoteImpl.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.List;

public interface PPPushRemote {

	//수신여부를 업데이트한다.
	void updatePushAllow(boolean isAllow);

    //수신여부를 받는다.
    boolean isPushAllow();

    void getPushToken(Context context, PPCallback<String> callback);

    void subscribeToTopic(String categoryId);

    void unsubscribeFromTopic(String categoryId);

    void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback);

    class Factory {

        /**
         * Double-checked locking: volatile makes an instance set inside the lock visible to
         * unlocked readers, and the second null check keeps two threads from each creating one.
         */
        private static volatile PPPushRemote instance;

        public static PPPushRemote getInstance()
        {
            if (instance == null) {
                synchronized (PPPushRemote.class) {
                    if (instance == null) {
                        instance = new PPPushRemoteImpl();
                    }
                }
            }
            return instance;
        }
    }
}
