/*
 * Stand-in for the OneAPM (Blueware) monitoring agent's ApplicationStateMonitor, told when screens
 * start and stop. The agent is not available; nothing is monitored.
 */
package com.blueware.agent.android.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
