/*
 * Draws an IQ-scaled index profile onto the current PDF page: a header with the TestLabel.SCALE
 * names, an axis from 40 to 160, and six columns, each plotting one session index as a dot with
 * its confidence interval. Java2D drawing on the template's Graphics2D becomes PDF content, and
 * the template is then placed on the page's direct content. Every vertical position comes from
 * getIQY, so labels, ticks, the shaded band and the values share one scale, and colors come from a
 * new Formats, following the color preference.
 */
package de.valmevel.wppsi4.gui.report;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class IndexProfile {

	
	private static boolean connectIndices = false;
	
	
	public static void draw(PdfWriter writer, TestSession session) {
		int fontSize1 = 5;
		int fontSize2 = 8;
		int fontSize3 = 10;
		
		if (OSValidator.isMac()) {
			fontSize1 = 5;
			fontSize2 = 8;
			fontSize3 = 10;
		}
		
		BasicStroke		thin			= new BasicStroke(0.6F);
		BasicStroke		thick			= new BasicStroke(1.5F);
		BasicStroke		ultrathick		= new BasicStroke(1.8F);
		Formats			formats			= new Formats();

		float width = 245.0F;
		float height = 275.0F;
		// The 24.5-wide axis column plus six 36.75-wide columns fill the 245 width; column j is
		// centered at 24.5 + (j + 0.5) * 36.75, e.g. 42.875 for j 0.
		float cellWidthSmall = width * 0.10F;
		float cellWidthBig = width * 0.15F;

		PdfContentByte canvas = writer.getDirectContent();
		PdfTemplate template = canvas.createTemplate(width, height);
		Graphics2D g2d = template.createGraphics(width, height, true, 1.0F);

		// Header layout in y-down template units: a RED1 title band from 0 to 15, a RED4 label row
		// from 15 to 35, and a RED5 strip down the axis column.
		g2d.setColor(formats.RED5);
		g2d.fillRect(0, 15, (int) cellWidthSmall, (int) height - 15);

		g2d.setColor(formats.RED1);
		g2d.fillRect(0, 0, (int) width, 15);

		g2d.setColor(formats.RED4);
		g2d.fillRect((int) cellWidthSmall, 15, (int) (width - cellWidthSmall) + 2, 20);

		g2d.setColor(Color.white);
		g2d.setFont(new Font("Dialog", Font.BOLD, fontSize2));
		g2d.setStroke(thin);

	
		FontMetrics fm = g2d.getFontMetrics();
		
		for (int i = 0; i < TestLabel.SCALE.length; i++) {
			g2d.drawLine((int) (i * cellWidthBig + cellWidthSmall), 0, (int) (i * cellWidthBig + cellWidthSmall), 35);
			g2d.fillRect((int) (i * cellWidthBig + cellWidthSmall) + 3, 17, (int) (cellWidthBig - 5.0F), 16);
			g2d.drawString(TestLabel.SCALE[i], (int) (cellWidthSmall + (i + 0.5F) * cellWidthBig - fm.stringWidth(TestLabel.SCALE[i]) / 2.0F), 10);

		}
		
		// shaded average range 85 to 115
		g2d.setColor(formats.RED2);
		// 115 maps to y 127 and 85 to y 182, so the band is 55 units high.
		g2d.fillRect((int) cellWidthSmall, getIQY(115), (int) width, getIQY(85) - getIQY(115));

		g2d.setStroke(thin);

		g2d.setColor(Color.black);

		Font[] font = { new Font("Dialog", Font.PLAIN, fontSize2), new Font("Dialog", Font.PLAIN, fontSize1) };

		// IQ values with (iq - 10) a multiple of 15, i.e. 40, 55, 70 up to 160, get a large label
		// (100 in bold red), and other multiples of 5 a small one; both get an axis tick and a
		// dash at each column center.
		for (int i = 0; i <= 120; i++) {
			int iq = 40 + i;
			
			if ((iq - 10) % 15 == 0) {
				if (iq == 100) {
					g2d.setColor(formats.RED1);
					g2d.setFont(new Font("Dialog", Font.BOLD, 10));
					fm = g2d.getFontMetrics();
					g2d.drawString(iq + "", cellWidthSmall - fm.stringWidth(iq + "") - 4.0F, getIQY(iq) + 3);
					g2d.setColor(Color.black);
				} else {
					g2d.setFont(font[0]);
					fm = g2d.getFontMetrics();
					g2d.drawString(iq + "", cellWidthSmall - fm.stringWidth(iq + "") - 4.0F, getIQY(iq) + 3);
				}
				g2d.drawLine((int) (cellWidthSmall - 2.0F), getIQY(iq), (int) cellWidthSmall, getIQY(iq));

				for (int j = 1; j < 7; j++) {
					g2d.drawLine((int) (cellWidthSmall + (j - 0.5F) * cellWidthBig - 4.0F), getIQY(iq), (int) (cellWidthSmall + (j - 0.5F) * cellWidthBig + 4.0F), getIQY(iq));
				}

			} else if (iq % 5 == 0) {
				g2d.setFont(font[1]);
				fm = g2d.getFontMetrics();
				g2d.drawString(iq + "", cellWidthSmall - fm.stringWidth(iq + "") - 4.0F, getIQY(iq) + 2);
				for (int j = 1; j < 7; j++) {
					g2d.drawLine((int) (cellWidthSmall + (j - 0.5F) * cellWidthBig - 4.0F), getIQY(iq), (int) (cellWidthSmall + (j - 0.5F) * cellWidthBig + 4.0F), getIQY(iq));
				}
				g2d.drawLine((int) (cellWidthSmall - 2.0F), getIQY(iq), (int) cellWidthSmall, getIQY(iq));

			}
		}
		for (int j = 1; j < 7; j++) {
			g2d.drawLine((int) (cellWidthSmall + (j - 0.5F) * cellWidthBig), getIQY(160), (int) (cellWidthSmall + (j - 0.5F) * cellWidthBig), getIQY(40));
		}
		
		g2d.setStroke(thick);
		g2d.setColor(formats.RED1);
		
		g2d.drawLine(0, 35, (int) width, 35);
		g2d.drawLine(0, (int) height - 1, (int) width, (int) (height - 1.0F));

		g2d.drawLine((int) cellWidthSmall, getIQY(100), (int) width, getIQY(100));

		
		g2d.setFont(new Font("Dialog", Font.BOLD, fontSize3));
		fm = g2d.getFontMetrics();
		g2d.setColor(Color.black);
		// Only scales with an index above 0 are labeled and plotted.
		for (int j = 0; j < 6; j++) {
			
			if (session.getIndexScale(j).getIndex() > 0) {
				g2d.setColor(Color.black);
				g2d.drawString(session.getIndexScale(j).getIndexLabel(), (int) (cellWidthSmall + ((j + 0.5F) * cellWidthBig - fm.stringWidth(session.getIndexScale(j).getIndexLabel()) / 2.0F)), 30);
			}
		}

	
		// index values with confidence intervals
		g2d.setColor(formats.BLUE);
		g2d.setStroke(ultrathick);

		for (int j = 0; j < 6; j++) {
			if (session.getIndexScale(j).getIndex() > 0) {
				// A dot at the index, 10-wide caps at both confidence limits for the session's
				// confidence level, and a vertical line between the caps.
				g2d.fillOval((int) (cellWidthSmall + (j + 0.5F) * cellWidthBig) - 2, getIQY(session.getIndexScale(j).getIndex()) - 2, 4, 4);
				g2d.drawLine((int) (cellWidthSmall + (j + 0.5F) * cellWidthBig) - 5, getIQY(session.getIndexScale(j).getConfidenceMin(session.getConfidence())), (int) (cellWidthSmall + (j + 0.5F) * cellWidthBig) + 5, getIQY(session.getIndexScale(j).getConfidenceMin(session.getConfidence())));
				g2d.drawLine((int) (cellWidthSmall + (j + 0.5F) * cellWidthBig) - 5, getIQY(session.getIndexScale(j).getConfidenceMax(session.getConfidence())), (int) (cellWidthSmall + (j + 0.5F) * cellWidthBig) + 5, getIQY(session.getIndexScale(j).getConfidenceMax(session.getConfidence())));
				g2d.drawLine((int) (cellWidthSmall + (j + 0.5F) * cellWidthBig), getIQY(session.getIndexScale(j).getConfidenceMin(session.getConfidence())), (int) (cellWidthSmall + (j + 0.5F) * cellWidthBig), getIQY(session.getIndexScale(j).getConfidenceMax(session.getConfidence())));
			}
			// j < 5 keeps j + 1 within the six scales when neighbours are joined.
			if (connectIndices) {
				if (j < 5) {
					if (session.getIndexScale(j).getIndex() > 0 && session.getIndexScale(j + 1).getIndex() > 0) {
						g2d.drawLine((int) (cellWidthSmall + (j + 0.5F) * cellWidthBig), getIQY(session.getIndexScale(j).getIndex()), (int) (cellWidthSmall + (j + 1.5F) * cellWidthBig), getIQY(session.getIndexScale(j + 1).getIndex()));
					}
				}
			}
		}

		canvas.addTemplate(template, 320.0F, 60.0F);
		g2d.dispose();
	}

	// maps an IQ value (40 to 160) to a y coordinate in the template
	private static int getIQY(int iq) {
		// 1.85 units per IQ point, truncated before subtracting: 40 maps to 265, 100 to 154 and
		// 160 to 43.
		return 265 - (int) (1.85F * (iq - 40));
	}

}
