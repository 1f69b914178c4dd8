package com.braririx.android.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Answers ProfilePicUploadTask, which posts with HttpURLConnection to a fixed host of its own, in
 * that host's place. Every https URL of this JVM opens an in-memory connection instead (the
 * factory can be set once per JVM), so no connection leaves the machine: the upload host's
 * connection keeps what the task writes and answers with the status and body set here; any other
 * host fails at once, as an unreachable one would.
 */
final class UploadServer {

    static final String HOST = "www.backend.example";
    private static final String TRAILER = "\r\n--*****--\r\n";

    static int status;
    static String reply;
    static Connection last;

    static {
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    throw new IOException("no connection leaves the machine in tests: " + url);
                }
                return last = new Connection(url);
            }
        });
    }

    private UploadServer() {
    }

    /** Sets the factory, if it isn't yet: then no image load of a test leaves the machine either. */
    static void install() {
    }

    static void answer(int status, String reply) {
        UploadServer.status = status;
        UploadServer.reply = reply;
        last = null;
    }

    /** One upload as the task made it. */
    static final class Connection extends HttpURLConnection {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Connection(URL url) {
            super(url);
        }

        String bodyText() {
            return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        }

        /** The bytes of the file part, between its header's blank line and the closing delimiter. */
        byte[] filePart() {
            String text = bodyText();
            if (!text.endsWith(TRAILER)) {
                throw new AssertionError("no closing delimiter: " + text);
            }
            return Arrays.copyOfRange(body.toByteArray(), text.indexOf("\r\n\r\n") + 4, text.length() - TRAILER.length());
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() {
            return status;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
