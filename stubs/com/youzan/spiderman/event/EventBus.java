// Stand-in for the Youzan web cache's EventBus: the app registers no subscribers, so a posted event is only logged.
package com.youzan.spiderman.event;

import android.util.Log;

public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        Log.d("EventBus", "posted " + event.getClass().getSimpleName());
    }
}
