/*
 * Stand-in for the OneAPM (Blueware) monitoring agent's JSONObjectInstrumentation, which times
 * JSON parsing. The agent is not available; init is the plain JSONObject constructor.
 */
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
