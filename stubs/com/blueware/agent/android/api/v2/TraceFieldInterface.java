/*
 * Stand-in for the OneAPM (Blueware) monitoring agent's TraceFieldInterface, which its build step
 * adds to instrumented classes. The agent is not available; this marker has no members.
 */
package com.blueware.agent.android.api.v2;

public interface TraceFieldInterface {
}
