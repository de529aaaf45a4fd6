/*
 * AsyncTask that runs SocketManager.loop on a background thread. When the loop returns and the
 * task was not cancelled, it stops the owning service on the main thread.
 */
package com.teldalia.kt.loc.longsocket;

import android.app.Service;
import android.os.AsyncTask;

public class SocketTask extends AsyncTask<Void, Void, Void> {
	
	private final Service service;
	private final SocketManager mSocketManager;
	
	public SocketTask(Service service, SocketManager socketManager) {
		this.service = service;
		this.mSocketManager = socketManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Blocks this background thread for as long as the manager's loop runs; cancel(true)
		// interrupts the thread.
		mSocketManager.loop();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Not called after cancel, so a cancelled task leaves stopping the service to its caller.
		this.service.stopSelf();
	}

}
