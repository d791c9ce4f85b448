/*
 * Carries a tag plus any number of parameters for event dispatch; set replaces the parameters
 * later.
 */
package com.brinevan.cozzia.evenbus;

/**
 * 事件分发携带数据类
 * <p>
 * 如有其他需要可自行扩展
 */
public class Event {

    public String tag;
    public Object[] params;

    public void set(Object... params) {
        this.params = params;
    }

    public Event(String tag, Object... params) {
        this.tag = tag;
        this.params = params;
    }
}
