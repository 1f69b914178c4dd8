/*
 * Uploads the profile picture cached for the stored user as a multipart POST and reports the
 * server's success flag. The constructor fixes the file path, so the image must already be written
 * there before the task runs. doInBackground puts user_id and token from PrefsStore into the query
 * string, writes the file into a one-part multipart body, reads the reply only on HTTP 200, and
 * lets SessionManager trigger a full retry. A missing file, a non-200 status or any exception
 * leaves the result false.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.util.ObjectSink;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfilePicUploadTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final int userId;
    private final String picPath;

    public ProfilePicUploadTask(Context context,
                                Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);

        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);

        // The path is the app cache directory plus the user id and ".png"; for example, user 42
        // maps to "<cacheDir>/42.png".
        picPath = context.getCacheDir() + "/" + userId + ".png";

        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false unless a 200 reply parses with success true.
        boolean result = false;

        try {
            final File file = new File(picPath);

            if (file.isFile()) {
                try {
                    final String urlAddress = "https://www.backend.example/api/3.0.2/user/" + userId + "/change-profile-pic";
                    FileInputStream fileInputStream = new FileInputStream(file);

                    // LinkedHashMap keeps insertion order, so the query is always user_id first,
                    // then token.
                    Map<String, Object> requestParams = new LinkedHashMap<>();
                    requestParams.put("user_id", PrefsStore.getInstance().getString(contextRef.get(), "user_id"));
                    requestParams.put("token", PrefsStore.getInstance().getString(contextRef.get(), "token"));

                    StringBuilder stringBuilder = new StringBuilder();

                    // Keys and values are URL-encoded in UTF-8 and joined with '&', producing
                    // "user_id=42&token=..."; String.valueOf turns a null value into "null".
                    for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                        if (stringBuilder.length() != 0) {
                            stringBuilder.append('&');
                        }
                        stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        stringBuilder.append('=');
                        stringBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }

                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlAddress + "?" + stringBuilder.toString()).openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    // The boundary "*****" declared here must match the "--*****" markers written
                    // into the body below, or the server cannot split the part.
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;BOUNDARY=*****");
                    urlConnection.setRequestProperty("bill", picPath);

                    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                    outputStream.writeBytes("--*****\r\n");
                    // A single part named profile-pic whose filename is the full cache path. The
                    // blank line that follows ends the part headers.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"profile-pic\";filename=" + "\"" + picPath + "\"\r\n");
                    outputStream.writeBytes("\r\n");

                    int maxBufferSize = 1024 * 1024;
                    // The chunk size is the smaller of available() and 1 MiB; for example, a 300
                    // KiB file gives a 300 KiB buffer and a 3 MiB file a 1 MiB buffer.
                    int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead;
                    // The loop ends when read returns 0 or -1. Because bufferSize is recomputed
                    // from available() each pass, a pass where available() reports 0 also ends it,
                    // and an empty file writes no bytes.
                    while ((bytesRead = fileInputStream.read(buffer, 0, bufferSize)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    }

                    outputStream.writeBytes("\r\n");
                    // The closing boundary carries a trailing "--", which marks the end of the
                    // multipart body.
                    outputStream.writeBytes("--*****--\r\n");

                    // getResponseCode completes the request and waits for the status. Any code
                    // other than 200 skips parsing and leaves result false.
                    int status = urlConnection.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        final StringBuilder sb = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are rejoined with "\n", so the body gains a trailing newline,
                            // which JSONObject accepts.
                            sb.append(line).append("\n");
                        }

                        reader.close();

                        final String body = sb.toString();

                        // A retry repeats the whole upload, from reopening the file onward, and
                        // returns that attempt's result.
                        if (SessionManager.handleTokenError(contextRef.get(), body)) {
                            return doInBackground();
                        }

                        ObjectSink.consume("URL         -> " + urlAddress);
                        ObjectSink.consume("Body        -> " + body);
                        ObjectSink.consume("Status code -> " + status);

                        final JSONObject json = new JSONObject(body);
                        // A missing success key throws into the catch below and leaves result
                        // false.
                        result = json.getBoolean("success");
                    } else {
                        ObjectSink.consume("!!! Error while uploading new profile pic");
                    }

                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {
                    // Any failure inside the upload, from opening the file to parsing JSON, ends
                    // here with result still false.
                    ex.printStackTrace();
                }
            } else {
                ObjectSink.consume("Profile pic is NOT a file!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null) {
            callback.onResult(success);
        }
    }
}
