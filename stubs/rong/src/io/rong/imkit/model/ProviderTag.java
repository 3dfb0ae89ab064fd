// Stand-in for the IM kit's item-provider annotation (io.rong.imkit.model.ProviderTag): which
// content class a message template shows, and how its row is laid out.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether the row shows the sender. */
    boolean showPortrait() default true;

    /** Whether a conversation summary starts with the sender's name. */
    boolean showSummaryWithName() default true;

    /** Whether the content sits in the middle of the row (notices). */
    boolean centerInHorizontal() default false;

    /** Whether the row shows read-receipt state. */
    boolean showReadState() default true;
}
