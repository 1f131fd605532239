package com.elvitor.minemapcollection;

import org.junit.Test;

/**
 * Not a test: starts the app from its launcher as its host does, against the running server, and prints
 * what the main screen shows. README: mvn -B -q test -Dtest=AppLauncher
 */
public class AppLauncher extends Harness {

	@Test
	public void start() throws Exception {
		SecondActivity main = launch();
		System.out.println("Main screen: " + main.getTitle());
		for (String button : buttons(main.findViewById(R.id.fragment)))
			System.out.println("  [" + button + "]");
	}
}
