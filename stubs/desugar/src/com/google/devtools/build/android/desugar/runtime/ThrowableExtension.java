// Stand-in for the desugar runtime's ThrowableExtension (try-with-resources support that desugared
// code calls): on this JVM Throwable has all it needs, so the call goes straight to it.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
