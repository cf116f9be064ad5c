package garnovo.scope;

import java.util.ArrayList;
import java.util.List;

public class ThrottleGate {
	public List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

	/**
	 * -1 means no tick has happened yet.
	 */
	public long lastTime = -1;
	/**
	 * Returns true on the first call and afterwards at most once every 500 ms.
	 */
	public final boolean tryTick() {
		long newTime = System.currentTimeMillis();
		if (lastTime == -1) {
			lastTime = newTime;
			return true;
		}
		else if (newTime - lastTime > 500) {
			lastTime = newTime;
			return true;
		}
		else return false;
	}
}
