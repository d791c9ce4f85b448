/*
 * Holds the integer event type that BleManager posts on the Otto bus and subscribers switch on.
 */
package com.brinevan.cozzia.bluetooth;

public class BleEvent
{
    private int eventType;

    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    public int getEventType()
    {
        return eventType;
    }
}
