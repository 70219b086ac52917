package com.valvatia.security.framework;

/**
 * Records, for one class, whether it may run in a server container.
 */
public class WEFSecurityManager {
	private final Class<?> owner;
	private boolean serverContainerExecutionAllowed;

	private WEFSecurityManager(Class<?> owner) {
		this.owner = owner;
	}

	public static WEFSecurityManager getInstance(Class<?> owner) {
		return new WEFSecurityManager(owner);
	}

	/**
	 * Records that the owner class may run in a server container.
	 */
	public void allowServerContainerExecution() {
		serverContainerExecutionAllowed = true;
	}
}
