package ru.obrera.aura;

import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * The host's part for services: Android answers stopSelfResult true only while the service still
 * runs; Robolectric's own shadow always answers true, which would keep the services' stop loops
 * going forever.
 */
@Implements(Service.class)
public class ShadowStoppingService extends ShadowService {
	@Implementation
	@Override
	protected boolean stopSelfResult(int startId) {
		return !isStoppedBySelf() && super.stopSelfResult(startId);
	}
}
