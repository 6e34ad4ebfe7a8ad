/*
 * Callback contract taking two flags, one for enabling ads and one for showing them.
 */
package com.zallaria.ke;

public interface AdsControlRequestHandlerInterface
{
	void updateAds(boolean bIsEnabled, boolean bIsVisible);
}
