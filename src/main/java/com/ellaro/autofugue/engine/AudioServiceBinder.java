/*
 * Binder returned to clients of AudioService, and getService hands back the same AudioService it
 * was built with.
 */
package com.ellaro.autofugue.engine;

import android.app.Service;
import android.os.Binder;

import unnamed.ServiceBinder;

public final class AudioServiceBinder extends Binder implements ServiceBinder {
	final AudioService service;

	public AudioServiceBinder(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final Service getService()
	{
		return service;
	}
}
