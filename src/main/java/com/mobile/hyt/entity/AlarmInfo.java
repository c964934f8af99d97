/*
 * An alarm record that cannot be changed: six values set once by the constructor and read through
 * getters.
 */
package com.mobile.hyt.entity;

/**
 * One alarm record of the push server (PushResultActivity's list row).
 */
public class AlarmInfo {
	private int id;
	private int channel;
	private String event;
	private String startTime;
	private String status;
	private long picSize;

	/**
	 * Values are stored as given; nothing is checked or converted.
	 */
	public AlarmInfo(int id, int channel, String event, String startTime, String status,
			long picSize) {
		this.id = id;
		this.channel = channel;
		this.event = event;
		this.startTime = startTime;
		this.status = status;
		this.picSize = picSize;
	}

	public int getId() {
		return id;
	}

	public String getEvent() {
		return event;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public long getPicSize() {
		return picSize;
	}
}
