package de.valmevel.wppsi4.help;

import static org.junit.Assert.assertTrue;

import javax.help.JHelp;

import org.junit.Test;

public class HelpManagerTest {

	@Test
	public void helpSetResolvesTheIdsOfTheCode() throws Exception {
		// As WPPSI4.help() and the help button of the norm calculator open it
		for (String id : new String[] { "einleitung", "normwertrechner" }) {
			JHelp helpViewer = new JHelp(HelpManager.getHelpSet());
			helpViewer.setCurrentID(id);
			assertTrue(helpViewer.getModel().getCurrentURL().toString().endsWith(id + ".html"));
		}
	}
}
