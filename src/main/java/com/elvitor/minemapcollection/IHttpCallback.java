/*
 * HttpRequest calls one of these on the UI thread once the request and processing finish.
 */
package com.elvitor.minemapcollection;

public interface IHttpCallback{
	public void OnSuccess();
	public void OnError();
	
}
