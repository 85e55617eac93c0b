package de.valmevel.icons;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the program's images, which lie beside this class.
 */
public class IconManager {

	public static ImageIcon getImageIcon(String name) {
		return new ImageIcon(IconManager.class.getResource(name));
	}

	public static Image getImage(String name) {
		return getImageIcon(name).getImage();
	}

	/**
	 * @return the logo for the printed reports
	 */
	public static Image getBigLogo() {
		return getImage("logo.png");
	}
}
