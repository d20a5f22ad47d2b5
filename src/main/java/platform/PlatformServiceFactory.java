/*
 * Builds a new PlatformService on every call; nothing is cached or shared between calls.
 */
package platform;

public class PlatformServiceFactory
{
	/** Runs while BigFishNativeBridge loads: the service finds the app and activity when called. */
	public static PlatformService create()
	{
		return new PlatformService();
	}
}
