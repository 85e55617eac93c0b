package de.valmevel.wppsi4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Answers the program's modal dialogs from the tests, so that no test blocks on one.
 */
public class Dialogs {

	/**
	 * The texts of the dialogs answered so far.
	 */
	public static final List<String> SEEN = new ArrayList<String>();

	/**
	 * Starts a thread that, for each text in turn, waits for a showing dialog with a button of
	 * that text and clicks it.
	 */
	public static Thread answer(final String... buttons) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < buttons.length; i++) {
					if (!click(buttons[i])) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Starts a thread that waits for a showing file chooser, chooses the filter with the given
	 * description (if not <code>null</code>) and the file, and approves.
	 */
	public static Thread chooseFile(final String file, final String filter) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					for (Window window : Window.getWindows()) {
						final List<JFileChooser> found = window instanceof JDialog && window.isShowing() ? Components.find(window, JFileChooser.class) : new ArrayList<JFileChooser>();
						if (!found.isEmpty()) {
							final JFileChooser chooser = found.get(0);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									for (FileFilter f : chooser.getChoosableFileFilters()) {
										if (f.getDescription().equals(filter)) {
											chooser.setFileFilter(f);
										}
									}
									chooser.setSelectedFile(new File(file));
									chooser.approveSelection();
								}
							});
							pause(300);
							return;
						}
					}
					pause(100);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static boolean click(String text) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					final AbstractButton button = find((JDialog) window, text);
					if (button != null) {
						synchronized (SEEN) {
							SEEN.add(text((JDialog) window));
						}
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								button.doClick();
							}
						});
						pause(300);
						return true;
					}
				}
			}
			pause(100);
		}
		return false;
	}

	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = find((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * @return the title and the texts that a dialog shows
	 */
	public static String text(Container container) {
		StringBuilder sb = new StringBuilder(container instanceof JDialog ? ((JDialog) container).getTitle() + ": " : "");
		for (Component c : container.getComponents()) {
			if (c instanceof JOptionPane) {
				sb.append(((JOptionPane) c).getMessage()).append(' ');
			} else if (c instanceof JLabel) {
				sb.append(((JLabel) c).getText()).append(' ');
			} else if (c instanceof JTextComponent) {
				sb.append(((JTextComponent) c).getText()).append(' ');
			}
			if (c instanceof Container) {
				sb.append(text((Container) c));
			}
		}
		return sb.toString();
	}

	/**
	 * @return the dialogs showing now
	 */
	public static List<String> showing() {
		List<String> list = new ArrayList<String>();
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				list.add(text((JDialog) window));
			}
		}
		return list;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
