/*
 * Stand-in for app.strings.StringDecoder, the runtime of the tool that hid the code's strings,
 * which is not served here. It decodes nothing: each number gives a placeholder made of the number
 * itself, never the hidden text, and always the same one for the same number, so a value stored
 * under one placeholder is read back under it. The placeholder holds only digits and a minus sign.
 * So no address that ApiClient builds from it is valid, and every request ends in a null body.
 */
package app.strings;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(long value) {
        return Long.toString(value);
    }
}
