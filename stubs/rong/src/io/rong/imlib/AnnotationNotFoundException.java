// Stand-in for the IM SDK's exception (io.rong.imlib.AnnotationNotFoundException): a message type
// registered without its @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
