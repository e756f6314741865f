/*
 * getService returns the plain Service type, so a client needs a cast to reach the concrete
 * service's own methods.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service object itself; the service runs in the client's process.
 */
class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return this.service;
	}
}
