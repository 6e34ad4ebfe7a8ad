package com.zallaria.ke;

// Call into external OS for a UUID
public interface UUIDGetterInterface {
	/**
	 * Supplied by the host platform; Utils.getUUID forwards here.
	 */
	public String getUUID();
}
