/*
 * Exposes the EventBus library's default instance as one app-wide bus, with a shortcut for posting
 * events.
 */
package ransomware.defender;

import org.greenrobot.eventbus.EventBus;

public class BusProvider
{
	public static final EventBus bus = EventBus.getDefault();

	public static void post(Object event)
	{
		bus.post(event);
	}
}
