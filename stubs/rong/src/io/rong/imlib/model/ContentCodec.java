// Part of the IM SDK stand-in (no counterpart in the SDK's API): the registry of message content
// types by the object name of their @MessageTag, turning stored bytes back into content objects.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ContentCodec {
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();

    private ContentCodec() {
    }

    /** Returns false when the class carries no @MessageTag. */
    public static synchronized boolean register(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            return false;
        }
        TYPES.put(tag.value(), type);
        return true;
    }

    public static String objectName(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    public static int flag(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    /** The content of a registered type decoded from its bytes; null for an unknown type. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (ContentCodec.class) {
            type = TYPES.get(objectName);
        }
        if (type == null || data == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            return constructor.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The JSON object of encoded content bytes; an empty object when they are not JSON. */
    public static JSONObject parse(byte[] data) {
        if (data == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
