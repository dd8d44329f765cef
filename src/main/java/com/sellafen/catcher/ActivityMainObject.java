package com.sellafen.catcher;

/**
 * Lets a screen state lock or release the side drawer; BaseActivity implements it.
 */
public interface ActivityMainObject {
	/**
	 * Locking side drawer for this state
	 */
	void lockDrawerLayout();

	/**
	 * UnLocking side drawer for this state
	 */
	void unLockDrawerLayout();
}
