/*
 * Parses a fetched response body; its boolean becomes HttpRequest's success or failure.
 */
package com.elvitor.minemapcollection;

public interface IDataProcess {
	public boolean Process(String source);
}
