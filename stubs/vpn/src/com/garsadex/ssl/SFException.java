// Stand-in for the VPN SDK's checked exception (com.garsadex.ssl.SFException), thrown by
// GarsadexAuth.init when it is given arguments it can't work with.
package com.garsadex.ssl;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
