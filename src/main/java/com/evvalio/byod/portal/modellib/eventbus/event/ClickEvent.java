/*
 * Mutable message posted on EventBus: the name is fixed when built, while action and eventObject
 * are set afterwards and read by subscribers, which must cast eventObject themselves.
 */
package com.evvalio.byod.portal.modellib.eventbus.event;

/**
 * An EventBus message that an item was clicked: the event name, an action and the clicked item.
 */
public class ClickEvent {
    private String event;
    private String action;
    private Object eventObject;

    public ClickEvent(String event) {
        this.event = event;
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
}
