package de.valmevel.wppsi4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds the parts of a window and works them on the event thread, for the tests that fill in a
 * modal dialog.
 */
public class Components {

	/**
	 * @return the dialog with this title once it shows
	 */
	public static JDialog showing(String title) {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Dialogs.pause(100);
		}
		throw new AssertionError("no dialog " + title + "; showing: " + Dialogs.showing());
	}

	/**
	 * @return the components of exactly this class inside the container, in the order they were added
	 */
	public static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (c.getClass() == type) {
				list.add(type.cast(c));
			}
			if (c instanceof Container) {
				list.addAll(find((Container) c, type));
			}
		}
		return list;
	}

	public static JButton button(Container container, String text) {
		for (JButton button : find(container, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Runs the job on the event thread and waits for it.
	 */
	public static void onEdt(Runnable job) {
		try {
			SwingUtilities.invokeAndWait(job);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Clicks the button later on the event thread, for a button that opens a modal dialog.
	 */
	public static void click(final JButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}
}
