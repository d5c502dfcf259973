package com.weldavel.game321sdk.inf;

/**
 * Told by AccountAdapter after a stored account is deleted.
 */
public interface AccountDeleteListener
{
	// the last stored account was deleted
	void onNull();

	// an account was deleted and others remain
	void onChange();
}
