/*
 * Mutable message posted on EventBus between screens. The sender builds it with a name, then sets
 * the action and the object. Subscribers read getAction() to decide how to treat getEventObject(),
 * which they must cast.
 */
package com.evvalio.byod.portal.modellib.eventbus.event;

/**
 * An EventBus message between the portal's screens: the event name it is built with, an action
 * (one of EventType's names or a screen's own), and an object that goes with it.
 */
public class MessageStringEvent {
    private String event;
    private String action;
    private Object eventObject;
    private boolean eventBoolean;

    public MessageStringEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public void setEventObject(Object eventObject) {
        this.eventObject = eventObject;
    }

    public void setEventBoolean(boolean eventBoolean) {
        this.eventBoolean = eventBoolean;
    }
}
