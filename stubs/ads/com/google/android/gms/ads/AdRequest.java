/*
 * Stand-in for the ad service's ad request (not served here): it only carries the test devices
 * that its Builder was given; nothing is ever sent.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	/** The test devices named when it was built; empty for a live request. */
	public final List<String> testDevices;

	private AdRequest(List<String> testDevices) {
		this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
	}

	public static final class Builder {

		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
