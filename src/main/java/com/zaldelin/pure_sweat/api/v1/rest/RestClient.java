/*
 * Sends a Request through a DefaultHttpClient and packs the reply into a Response made of a status
 * code, a header map and the fully read body bytes. execute calls Request.getRawRequest, so
 * parameter encoding and signing happen there. readStream drains the entity and mapHeaders
 * flattens the header array.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestClient {

    public static final String PROTOCOL = "https";
    public static final String HOST = "www.api-host.example";
    public static final String PREFIX = "api";
    public static final String VERSION = "v1";
    public static final String FORMAT = "json";

    /**
     * Never throws on an IOException. The caller gets status 506, no headers and an empty body.
     * A reply without a body, such as a 204, gets an empty body too.
     */
    public Response execute(Request request) {
        // A new client is created on every call, so no connection state carries over between
        // executions.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse rawResponse = client.execute(request.getRawRequest());

            return new Response(rawResponse.getStatusLine().getStatusCode(), mapHeaders(rawResponse
                    .getAllHeaders()), rawResponse.getEntity() == null ? new byte[]{}
                    : readStream(rawResponse.getEntity().getContent()));
        } catch (IOException e) {
            return new Response(506, new HashMap<String, List<String>>(), new byte[]{});
        }
    }

    /**
     * Reads in 1 KB chunks until read returns -1. A 2500-byte body takes three writes: 1024, 1024
     * and 452 bytes.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        byte[] buf = new byte[1024];

        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        while (true) {
            int count = in.read(buf);
            if (count == -1) {
                break;
            }

            out.write(buf, 0, count);
        }

        return out.toByteArray();
    }

    /**
     * Each header becomes a one-element list under its name. If a name appears twice, only the
     * later value is kept, because put replaces the earlier list.
     */
    private static Map<String, List<String>> mapHeaders(Header[] responseHeaders) {
        Header header;
        List<String> values;
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        for (int i = 0; i < responseHeaders.length; i++) {
            header = responseHeaders[i];
            values = new ArrayList<String>();
            values.add(header.getValue());

            headers.put(header.getName(), values);
        }

        return headers;
    }
}
