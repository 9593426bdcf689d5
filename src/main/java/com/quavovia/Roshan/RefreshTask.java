package com.quavovia.Roshan;

import java.util.TimerTask;

/** The reconnect after a dropped session (MainScreen.dropSession(true)): logs the client in again. */
public class RefreshTask extends TimerTask {

	private final NetworkClient client;

	public RefreshTask(NetworkClient client) {
		this.client = client;
	}

	public void run() {
		client.reconnect();
	}
}
