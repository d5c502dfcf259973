package com.weldavel.game321sdk.net;

/**
 * Receives the result of a NetWork request: the server's ret code (or NetWork.REQUEST_FAULT),
 * its msg, and the raw reply body.
 */
public interface NetCallBack
{
	void onResult(int code, String msg, String data);
}
