/*
 * Pairs an integer value with an enabled flag that starts out false.
 */
package garnovo.scope;

public class FlagValue {
	public int value;
	public boolean enabled = false;
	
	public void setValue(int value) {
		this.value = value;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
