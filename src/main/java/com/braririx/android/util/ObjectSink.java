package com.braririx.android.util;

/**
 * Accepts any value, null included, and discards it with no side effects.
 */
public class ObjectSink {
    public static void consume(Object any) {
        // Intentionally does nothing
    }
}
