/*
 * Replaces Swing's tool tip drawing with one shared text area that keeps line breaks and, when a
 * maximum width is set, wraps words at that width. initialize must run before tool tips are
 * created so that UIManager hands out this UI. getPreferredSize loads the tip text into the text
 * area, and paint then draws that same area through the renderer pane.
 */
package de.valmevel.tools.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tips that keep their line breaks and wrap lines longer than the maximum width.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	/**
	 * Zero or less means no wrapping, and since the field is static the setting applies to every
	 * tool tip at once.
	 */
	private static int maximumWidth = 0;

	private final CellRendererPane rendererPane = new CellRendererPane();

	private final JTextArea textArea = new JTextArea();

	public static void setMaximumWidth(int width) {
		maximumWidth = width;
	}

	/**
	 * Makes this the look and feel's tool tip UI.
	 */
	public static void initialize() {
		UIManager.put("ToolTipUI", MultiLineToolTipUI.class.getName());
		UIManager.put(MultiLineToolTipUI.class.getName(), MultiLineToolTipUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		return new MultiLineToolTipUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		c.add(rendererPane);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		textArea.setFont(c.getFont());
		textArea.setText(((JToolTip) c).getTipText());
		textArea.setLineWrap(false);
		Dimension size = textArea.getPreferredSize();
		if (maximumWidth > 0 && size.width > maximumWidth) {
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			// Fixing the width lets the text area compute the height of the wrapped lines; with a
			// maximum of 300, the width becomes 300 before the margin is added.
			textArea.setSize(maximumWidth, Short.MAX_VALUE);
			size = textArea.getPreferredSize();
		}
		// The extra 6 and 4 pixels match the insets of 3 and 2 pixels on each side that paint
		// uses.
		return new Dimension(size.width + 6, size.height + 4);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		textArea.setOpaque(false);
		textArea.setForeground(c.getForeground());
		rendererPane.paintComponent(g, textArea, c, 3, 2, c.getWidth() - 6, c.getHeight() - 4);
	}
}
