package de.valmevel.tools.file;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reading, writing and copying files.
 */
public class FileUtil {

	/**
	 * Reads a UTF-8 text file as it is, line ends included.
	 * 
	 * @return the text, or an empty string when the file cannot be read
	 */
	public static String readText(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes the text as UTF-8, replacing the file.
	 * 
	 * @return <code>true</code> if the file was written
	 */
	public static boolean saveText(File file, String text) {
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the source to the target, replacing the target.
	 * 
	 * @return <code>true</code> if the file was copied
	 */
	public static boolean copyFile(File source, File target) {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows the directory in the desktop's file manager.
	 */
	public static void openDirectory(String directory) {
		try {
			Desktop.getDesktop().open(new File(directory));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
