package com.gartetro.battery.star.xmpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The system's part for the app's services: Robolectric only records startService and
 * stopService, so run() creates and starts each service the app asked to start and destroys each
 * one it asked to stop, as the system would.
 */
class AppServices {

	/**
	 * One controller per service class name, as the system keeps one instance per service;
	 * insertion order makes stopAll destroy them in start order.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	private int startId;

	/** Handles the start and stop requests made since the last call. */
	@SuppressWarnings("unchecked")
	void run() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
						.create();
				running.put(name, controller);
			}
			// A repeat start reuses the instance and only calls onStartCommand, with a new,
			// increasing start id.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
		// Stops come after all starts, so a service started and stopped in one batch ends
		// destroyed.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	boolean isRunning(Class<? extends Service> service) {
		return running.containsKey(service.getName());
	}

	int count() {
		return running.size();
	}

	/** Destroys the services still running (the app's process ends). */
	void stopAll() {
		for (ServiceController<? extends Service> controller : running.values()) {
			controller.destroy();
		}
		running.clear();
	}
}
