// Stand-in for the VPN SDK's session-keeper request (com.garsadex.ssl.service.timeqry.ClientMessage):
// a 60-byte header ("TQV3", type, time, reserved bytes, body length in bytes 56-59) and the session
// id as body.
package com.garsadex.ssl.service.timeqry;

public class ClientMessage {

    static final int HEADER_LENGTH = 60;

    public byte[] pack(int type, int time, byte[] body) {
        byte[] msg = new byte[HEADER_LENGTH + body.length];
        msg[0] = 'T';
        msg[1] = 'Q';
        msg[2] = 'V';
        msg[3] = '3';
        FormatTransfer.intToHBytes(type, msg, 4);
        FormatTransfer.intToHBytes(time, msg, 8);
        FormatTransfer.intToHBytes(body.length, msg, 56);
        System.arraycopy(body, 0, msg, HEADER_LENGTH, body.length);
        return msg;
    }
}
