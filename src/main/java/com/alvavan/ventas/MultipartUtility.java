/*
 * Builds a multipart/form-data body by hand on an HttpURLConnection that the constructor opens.
 * Text goes through the UTF-8 PrintWriter while file bytes go straight to the underlying
 * OutputStream, so the writer is flushed before and after the raw bytes to keep the parts in
 * order. The constructor comes first, then any add calls, and finish last, because finish closes
 * the writer and reads the response.
 */
package com.alvavan.ventas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one multipart/form-data POST: the connection opens in the constructor, each add call
 * writes its part, and finish() closes the body and returns the answer's body. A failed request
 * (HTTP error status or no connection) throws IOException.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL) throws IOException {
        // The millisecond timestamp is appended to "----AlvaVan"; the result must not occur inside
        // any part.
        boundary = "----AlvaVan" + System.currentTimeMillis();
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so an unreachable server throws here.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        // Each field is "--boundary", its headers, a blank line and the value, every line ended by
        // CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, InputStream inputStream, String fileName) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // Every file part is declared image/jpeg whatever fileName says.
        writer.append("Content-Type: image/jpeg").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing here keeps these headers ahead of the file data on the shared stream.
        writer.flush();

        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        // The caller's stream is closed once copied.
        inputStream.close();

        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        // The closing boundary carries two trailing dashes; closing the writer also closes the
        // connection's output stream and sends the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        // Only status 200 counts as success; any other, even another 2xx, throws.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("El servidor respondió " + status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line breaks, so a multi-line answer comes back joined into one line.
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
