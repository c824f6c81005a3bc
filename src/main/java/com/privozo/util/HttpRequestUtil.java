/*
 * Performs a blocking HTTP GET and decodes the whole reply body as UTF-8 text, turning any I/O
 * failure into an empty string.
 */
package com.privozo.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequestUtil {
    /** GETs the URL and returns the reply body, or "" when the request fails. */
    public static String httpRequest(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                // Runs after the try-with-resources has closed the stream, whether reading
                // succeeded or threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Error statuses also land here, because getInputStream throws for them; a failed
            // request and an empty body both come back as "".
            e.printStackTrace();
            return "";
        }
    }
}
