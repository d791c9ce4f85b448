package com.brinevan.cozzia.evenbus;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus over EventBus' default instance: a registered object receives each posted
 * Event in its public onEvent(Event) method.
 */
public class EventS {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Event event) {
        // Each event is delivered to every registered subscriber. The default instance keeps a
        // subscriber until it is unregistered.
        EventBus.getDefault().post(event);
    }
}
