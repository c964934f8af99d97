/*
 * Stand-in for the OneAPM (Blueware) monitoring agent's @Instrumented marker on instrumented
 * classes. The agent is not available.
 */
package com.blueware.agent.android.instrumentation;

public @interface Instrumented {
}
