/*
 * Lazily builds one process-wide PurchaseController, has it register its listener, and wraps it in
 * the IapHandler that callers reach through getInstance().getIapHandler().
 */
package platform;

import com.ralverex.bigfishreplacer.PurchaseController;

public class PurchaseManagerProvider
{
	private static PurchaseManagerProvider instance;
	private final IapHandler iapHandler;

	private PurchaseManagerProvider()
	{
		PurchaseController controller = new PurchaseController();
		// The controller registers before IapHandler receives it, so it is already registered when
		// the handler first uses it.
		controller.registerListener();
		iapHandler = new IapHandler(controller);
	}

	/** Creates the purchase controller and the IAP handler on the first call. */
	public static PurchaseManagerProvider getInstance()
	{
		if (instance == null)
		{
			instance = new PurchaseManagerProvider();
		}
		return instance;
	}

	public IapHandler getIapHandler()
	{
		return iapHandler;
	}
}
