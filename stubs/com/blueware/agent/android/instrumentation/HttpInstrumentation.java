/*
 * Stand-in for the OneAPM (Blueware) monitoring agent's HttpInstrumentation, which times HTTP
 * requests. The agent is not available; execute is the plain HttpClient call.
 */
package com.blueware.agent.android.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class HttpInstrumentation {
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
