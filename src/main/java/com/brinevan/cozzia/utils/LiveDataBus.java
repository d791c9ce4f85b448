/*
 * Keeps one MutableLiveData per key for the whole process, made on the first with call for that
 * key; every caller using the same key shares that object, so each of its observers sees the
 * values posted to it.
 */
package com.brinevan.cozzia.utils;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Named live values shared across screens: one MutableLiveData per key, created on first use.
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    private LiveDataBus() {
    }

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        if (!bus.containsKey(key)) {
            bus.put(key, new MutableLiveData<Object>());
        }
        // The type argument only drives this cast; nothing checks it against the values stored
        // under the key.
        return (MutableLiveData<T>) bus.get(key);
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }
}
