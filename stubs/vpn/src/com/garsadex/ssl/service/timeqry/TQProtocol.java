// Stand-in for the VPN SDK's session-keeper handshake (com.garsadex.ssl.service.timeqry.TQProtocol),
// version 3 as the stand-in speaks it: the client sends "TQ3H", the session id's length and the
// session id; the gateway answers an 8-byte header; the client acknowledges with "TQ3A".
package com.garsadex.ssl.service.timeqry;

public class TQProtocol {

    static final int SERVER_FIX_HEADER_LENGTH = 8;

    public static byte[] fetchHandshakeReqV3(byte[] twfId) {
        byte[] req = new byte[8 + twfId.length];
        req[0] = 'T';
        req[1] = 'Q';
        req[2] = '3';
        req[3] = 'H';
        FormatTransfer.intToHBytes(twfId.length, req, 4);
        System.arraycopy(twfId, 0, req, 8, twfId.length);
        return req;
    }

    /** The buffer that receives the gateway's fixed handshake header. */
    public static byte[] fetchServerFixHeaderV3() {
        return new byte[SERVER_FIX_HEADER_LENGTH];
    }

    public static byte[] fetchClientAckV3() {
        return new byte[] {'T', 'Q', '3', 'A'};
    }
}
