package com.ellaro.autofugue;

import static org.junit.Assert.assertTrue;

import com.ellaro.autofugue.ui.activities.TabbedMainActivity;

import java.io.File;

import org.junit.Test;

/**
 * The start as the README runs it reaches the main screen and saves a screenshot of each tab.
 */
public class RunAppTest extends RunApp {
	@Override
	@Test
	public void run() throws Exception {
		String[] screens = {"tab0-Inspiration", "tab1-Perform", "tab2-Track_list", "tab3-Gallery"};
		for (String screen : screens) {
			new File("target/screens/" + screen + ".png").delete();
		}
		super.run();
		assertTrue(reached instanceof TabbedMainActivity);
		for (String screen : screens) {
			assertTrue(screen, new File("target/screens/" + screen + ".png").length() > 0);
		}
	}
}
