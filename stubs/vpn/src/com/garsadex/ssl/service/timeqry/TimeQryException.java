// Stand-in for the VPN SDK's session-keeper error (com.garsadex.ssl.service.timeqry.TimeQryException).
package com.garsadex.ssl.service.timeqry;

public class TimeQryException extends Exception {

    public TimeQryException(String message) {
        super(message);
    }
}
