/*
 * Swing panel that shows one image, centered horizontally 10 pixels below the top edge inside a
 * gray frame, and can shade a narrow strip at its left or right edge with an arrow. Each paint
 * recomputes both strips' x bounds from the current panel width, and getLeft and getRight expose
 * them, so they are only meaningful after a paint. The setters store flags and repaint; the left
 * strip wins when both flags are set.
 */
package de.valmevel.wppsi4.gui.report;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class ImageComponent extends JPanel {
	private static final long serialVersionUID = -2077784274430624977L;

	private Image image = null;

	private boolean rightRect = false, leftRect = false;

	/**
	 * left and right hold the start and end x of each strip, as set by the last paint with an
	 * image.
	 */
	private final int[] left = new int[2];

	private final int[] right = new int[2];

	private boolean highlight = false;

	public ImageComponent(Image image) {
		this.image = image;
	}

	public ImageComponent() {

	}

	public void setImage(Image image) {
		if (this.image != null) {
			this.image.flush();
		}
		this.image = image;
		// The image must not be null, since its size is read here; the extra 20 pixels leave 10
		// above and 10 below it.
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null) + 20));
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x, margin;
		// A copy, since it is disposed at the end and Swing goes on painting with g.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (image != null) {

			// side areas used as left/right click zones
			margin = image.getWidth(null) / 20;
			x = (getWidth() - image.getWidth(null)) / 2;
			left[0] = x;
			left[1] = x + margin;
			right[1] = left[0] + image.getWidth(null);
			right[0] = right[1] - margin;

			g2.drawImage(image, x, 10, image.getWidth(null), image.getHeight(null), null);
			g2.setColor(Color.gray);

			g2.drawLine(x, 10, x + image.getWidth(null), 10);
			g2.drawLine(x, image.getHeight(null) + 10, x + image.getWidth(null), image.getHeight(null) + 10);
			g2.drawLine(x, 10, x, image.getHeight(null) + 10);
			g2.drawLine(image.getWidth(null) + x, 10, image.getWidth(null) + x, image.getHeight(null) + 10);

			if (rightRect || leftRect) {
				// Highlighting raises the shading from 10% to 30% opacity, and the arrow is drawn
				// with the same composite.
				g2.setComposite(!highlight ? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1F) : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F));
				g2.setColor(Color.gray);
				if (leftRect) {
					g2.fillRect(x, 10, margin, image.getHeight(null));
				} else if (rightRect) {
					g2.fillRect(x + image.getWidth(null) - margin, 10, margin, image.getHeight(null));
				}

				g2.setColor(Color.black);
				g2.fill(getShape());
			}
		}
		super.paintBorder(g2);
		g2.dispose();
	}

	/**
	 * Repaints only on an actual change.
	 */
	public void setRight(boolean right) {
		if (right != rightRect) {
			rightRect = right;
			repaint();
		}
	}

	public void setLeft(boolean left) {
		if (left != leftRect) {
			leftRect = left;
			repaint();
		}
	}

	public int getLeft(int i) {
		return left[i];
	}

	public int getRight(int i) {
		return right[i];
	}

	public void setHighlight(boolean h) {
		highlight = h;
		repaint();
	}

	// arrow triangle pointing left or right inside the active side area
	private Shape getShape() {
		GeneralPath path = new GeneralPath();
		// The triangle reaches from the image's vertical middle down by width, the strip width
		// less 10 (20 for a 30-pixel strip), starting 5 pixels into the strip.
		int center = image.getHeight(null) / 2 + 10;
		int width = left[1] - left[0] - 10;
		if (leftRect) {
			path.moveTo(left[0] + 5, width / 2 + center);
			path.lineTo(left[0] + width + 5, center);
			path.lineTo(left[0] + width + 5, width + center);
			path.lineTo(left[0] + 5, width / 2 + center);
		} else {
			path.moveTo(right[0] + 5, center);
			path.lineTo(right[0] + width + 5, width / 2 + center);
			path.lineTo(right[0] + 5, width + center);
			path.lineTo(right[0] + 5, center);
		}
		path.closePath();
		return path;
	}

	/**
	 * Any exception, such as when no image was ever set, is ignored.
	 */
	public void dispose() {
		try {
			image.flush();
			image = null;
		} catch (Exception ex) {

		}
	}
}
