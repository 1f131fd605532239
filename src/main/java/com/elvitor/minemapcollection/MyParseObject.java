/*
 * A plain mutable holder for one map record: text fields, counters, three ParseFile references and
 * ad flags.
 */
package com.elvitor.minemapcollection;

import com.parse.ParseFile;

public class MyParseObject {

	public String User;
	public String Id;
	public String Title;
	public int Download , Vote , Type;
	public ParseFile HtmlFile , Zip ,  Icon ;
	public String Date;
	public int AdsClick;
	public String AdsPackage;
	public boolean IsAds;
	public int Index;
	
}
