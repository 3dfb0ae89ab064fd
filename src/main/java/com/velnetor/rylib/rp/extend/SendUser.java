/*
 * Static, process-wide holders written when a packet is tapped and read by later screens. All
 * three stay null until the first tap.
 */
package com.velnetor.rylib.rp.extend;

import io.rong.imlib.model.Conversation;

/**
 * The sender and conversation of the red packet last tapped, kept for the screens the packet
 * opens.
 */
public class SendUser {

    public static String sendUserId;
    public static Conversation.ConversationType conversationType;
    public static String targetId;
}
