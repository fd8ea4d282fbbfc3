package tenx.common;

/**
 * Base of the runtime states: setters fill the state, lock() closes it, and the guarded getters
 * call throwIfNotLocked() so that they answer only after lock().
 */
public class BaseRuntimeState {

	private boolean _locked = false;

	public BaseRuntimeState lock() {
		_locked = true;
		return this;
	}

	protected void throwIfNotLocked() {
		if (!_locked)
			throw new IllegalStateException("Please call lock() before reading this state!");
	}
}
