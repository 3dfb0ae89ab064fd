// Stand-in for the IM kit's context (io.rong.imkit.RongContext): the application context as the
// kit sees it, with the registered message templates (item providers) by content class, the
// conversation types that use read receipts and the public-service behaviour listener.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private final Map<Class<? extends MessageContent>, ProviderTag> tags = new HashMap<>();
    private final List<Conversation.ConversationType> readReceiptTypes = new ArrayList<>();
    private RongIM.PublicServiceBehaviorListener publicServiceBehaviorListener;

    private RongContext(Context base) {
        super(base);
    }

    static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("No @ProviderTag on " + provider.getClass().getName());
        }
        templates.put(tag.messageContent(), provider);
        tags.put(tag.messageContent(), tag);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        return tags.get(type);
    }

    void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        readReceiptTypes.clear();
        if (types != null) {
            readReceiptTypes.addAll(Arrays.asList(types));
        }
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        return readReceiptTypes.contains(type);
    }

    public RongIM.PublicServiceBehaviorListener getPublicServiceBehaviorListener() {
        return publicServiceBehaviorListener;
    }

    void setPublicServiceBehaviorListener(RongIM.PublicServiceBehaviorListener listener) {
        this.publicServiceBehaviorListener = listener;
    }
}
