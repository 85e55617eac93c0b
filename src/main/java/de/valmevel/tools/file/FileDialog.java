package de.valmevel.tools.file;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers for saving and opening files.
 */
public class FileDialog {

	/**
	 * @return the chosen file, or an empty string when the dialog was cancelled
	 */
	public static String showFileSaveDialog(Component parent, String path, FileNameExtensionFilter filter) {
		String[] result = showFileSaveDialog(parent, path, new FileNameExtensionFilter[] { filter });
		return result.length == 0 ? "" : result[0];
	}

	/**
	 * @return the chosen file and the description of the chosen filter, or an empty array when
	 *         the dialog was cancelled
	 */
	public static String[] showFileSaveDialog(Component parent, String path, FileNameExtensionFilter[] filter) {
		JFileChooser chooser = createChooser(path, filter);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return new String[0];
		}
		return new String[] { chooser.getSelectedFile().getAbsolutePath(), chooser.getFileFilter().getDescription() };
	}

	/**
	 * @return the chosen file, or an empty string when the dialog was cancelled
	 */
	public static String showFileOpenDialog(Component parent, String path, FileNameExtensionFilter filter) {
		JFileChooser chooser = createChooser(path, new FileNameExtensionFilter[] { filter });
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return "";
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	private static JFileChooser createChooser(String path, FileNameExtensionFilter[] filter) {
		JFileChooser chooser = new JFileChooser();
		File file = new File(path);
		if (file.isDirectory()) {
			chooser.setCurrentDirectory(file);
		} else {
			chooser.setSelectedFile(file);
		}
		chooser.setAcceptAllFileFilterUsed(false);
		for (int i = 0; i < filter.length; i++) {
			chooser.addChoosableFileFilter(filter[i]);
		}
		chooser.setFileFilter(filter[0]);
		return chooser;
	}
}
