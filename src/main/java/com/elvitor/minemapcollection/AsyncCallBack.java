/*
 * Receives one of two outcomes, OnSuccess or OnError, after a background load.
 */
package com.elvitor.minemapcollection;

public interface AsyncCallBack{
	public void OnSuccess();
	public void OnError();
	
}
