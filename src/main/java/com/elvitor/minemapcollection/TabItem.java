/*
 * One menu tab: its numeric Type selector and its display Name.
 */
package com.elvitor.minemapcollection;

public class TabItem {
	public int Type;
	public String Name;
	
	public TabItem(int type, String name){
		this.Type = type;
		this.Name = name;
	}
}
