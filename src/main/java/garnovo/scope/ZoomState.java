/*
 * Holds default settings and a width limit; scale comes from ScopeManager.
 */
package garnovo.scope;

public class ZoomState {
	
	public DefaultValues view;
	public int maxWidth = 1000;
	
	public ZoomState() {
		this.view = DefaultValues.DEFAULT;
	}

	public float getScale()
	{
		return ScopeManager.getTimeScale();
	}
}
