// Stand-in for the red-packet wallet's answer to a verification-code request
// (com.velnetor.rylib.rp.http.model.MobileTokenResponse): the wallet's status code (respstat,
// "0000" on success), its message (respmsg) and, on success, the token (mobileToken) that the
// password reset then carries.
package com.velnetor.rylib.rp.http.model;

import java.io.Serializable;

public class MobileTokenResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String respstat;
    public String respmsg;
    public String mobileToken;

    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
