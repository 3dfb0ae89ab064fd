// Stand-in for the VPN SDK's session-keeper reply (com.garsadex.ssl.service.timeqry.ServerMessage):
// the same 60-byte header as ClientMessage ("TQV3", type, ack timeout in bytes 8-11, body length in
// bytes 56-59) and a body of at most 1024 bytes (the new session id of a type 4 reply).
package com.garsadex.ssl.service.timeqry;

import java.nio.charset.Charset;

public class ServerMessage {

    private final byte[] mData = new byte[ClientMessage.HEADER_LENGTH + 1024];

    /** The buffer the reply is read into. */
    public byte[] toArray() {
        return mData;
    }

    public boolean checkHead() {
        return mData[0] == 'T' && mData[1] == 'Q' && mData[2] == 'V' && mData[3] == '3';
    }

    public int getType() {
        return FormatTransfer.hBytesToInt(mData, 4, 4);
    }

    public int getAckTimeout() {
        return FormatTransfer.hBytesToInt(mData, 8, 4);
    }

    public String getSession() {
        int length = FormatTransfer.hBytesToInt(mData, 56, 4);
        if (length < 0 || length > mData.length - ClientMessage.HEADER_LENGTH) {
            return "";
        }
        return new String(mData, ClientMessage.HEADER_LENGTH, length, Charset.forName("UTF-8"));
    }
}
