/*
 * Draws the index profile chart of the report for 2-to-3-year-olds as a 180 by 276 block on the
 * current PDF page. It paints through a Graphics2D onto a PDF template: a red header with the
 * three scale names from TestLabel.SCALE2, a left column of IQ labels from 40 to 160, a shaded
 * band from 85 to 115 and a thick line at 100. For each of the session's three secondary indexes
 * that is above 0, it adds the label, a dot at the score and a confidence interval bar. getIQY
 * turns every IQ value into a vertical position so that ticks, the band and the marks line up.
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

public class SecondaryIndexProfile2to3 {
	
	public static void draw(PdfWriter writer, TestSession session) {
		
		int fontSize1 = 5; int fontSize2 =8; int fontSize3 = 10;
		if (OSValidator.isMac()) {
			fontSize1 = 5; fontSize2 = 8; fontSize3 = 10;
		}
		final BasicStroke thin = new BasicStroke(.6f);
		final BasicStroke thick = new BasicStroke(1.5f);
		final BasicStroke ultrathick = new BasicStroke(1.8f);
		
		Formats formats = new Formats();
		
		// The left label column is 18% of the width (32.4) and each scale column 27% (48.6), so
		// the three scale columns end at 178.2.
		float width = 180f; float height = 276f; float cellWidthSmall = width*.18f; float cellWidthBig = width*.27f;
		PdfContentByte canvas = writer.getDirectContent();
		PdfTemplate template = canvas.createTemplate(width, height);
		// The Graphics2D draws onto the template with y growing downward from the template's top.
		Graphics2D g2d = template.createGraphics(width, height, true, 1f);
		
		// Row 0 to 15 holds the scale names and row 15 to 35 the index labels; the left column
		// below the header is filled with a separate colour.
		g2d.setColor(formats.RED5); g2d.fillRect(0, 15, (int)cellWidthSmall, (int)height-15);
		g2d.setColor(formats.RED1); g2d.fillRect(0, 0, (int)width, 15);
		g2d.setColor(formats.RED4); g2d.fillRect((int)cellWidthSmall, 15, (int)(width-cellWidthSmall)+2, 20);
		g2d.setColor(Color.white);
		g2d.setFont(new Font("Dialog",Font.BOLD,fontSize2));
		g2d.setStroke(thin);
		FontMetrics fm = g2d.getFontMetrics(); 
		for (int i=0; i<3; i++) {
			g2d.drawLine((int)(i*cellWidthBig+cellWidthSmall), 0, (int)(i*cellWidthBig+cellWidthSmall), 35);
			// The white boxes leave a small margin inside each column so the labels drawn at y 30
			// sit on a white background.
			g2d.fillRect((int)(i*cellWidthBig+cellWidthSmall)+3,17,(int)(cellWidthBig-5f), 16);
			g2d.drawString(TestLabel.SCALE2[i],(int)(cellWidthSmall+(i+0.5f)*cellWidthBig-fm.stringWidth(TestLabel.SCALE2[i])/2f),10);
		}
		
		
		g2d.setColor(formats.RED2);
		// Shaded band for 85 to 115: getIQY(115) is 127 and getIQY(85) is 182, so the band is 55
		// high.
		g2d.fillRect((int)cellWidthSmall, getIQY(115), (int)width, getIQY(85)-getIQY(115));
		
		
		
		g2d.setStroke(thin);
		g2d.setColor(Color.black);
		
		final Font[] font = {new Font("Dialog",Font.PLAIN,fontSize2),new Font("Dialog",Font.PLAIN,fontSize1)};
		
		// Covers every IQ from 40 to 160. Values where (iq-10) is a multiple of 15 (40, 55, ...,
		// 100, ..., 160) get large labels, with 100 bold and red; any other multiple of 5 gets a
		// small label.
		for (int i=0; i<=120; i++) {
			final int iq = 40+i;
			if ((iq-10)%15==0) {
				if (iq==100) {
					g2d.setColor(formats.RED1);
					g2d.setFont(new Font("Dialog",Font.BOLD,10));
					fm = g2d.getFontMetrics();
					g2d.drawString(iq+"",cellWidthSmall-fm.stringWidth(iq+"")-4,getIQY(iq)+3);
					g2d.setColor(Color.black);
				}
				else {
					g2d.setFont(font[0]);
					fm = g2d.getFontMetrics();
					g2d.drawString(iq+"",cellWidthSmall-fm.stringWidth(iq+"")-4,getIQY(iq)+3);
				}
				
				g2d.drawLine((int)(cellWidthSmall-2f), getIQY(iq), (int)cellWidthSmall, getIQY(iq));
				for (int j=1; j<7; j++) {
					// Short ticks are drawn around each column's centre line, at (j-0.5) column
					// widths from the label column.
					g2d.drawLine((int)(cellWidthSmall +(j-0.5f)*cellWidthBig-4f), getIQY(iq), 
							(int)(cellWidthSmall +(j-0.5f)*cellWidthBig+4f), getIQY(iq));
				}
			}
			else if (iq%5==0) {
				g2d.setFont(font[1]);
				fm = g2d.getFontMetrics();
				g2d.drawString(iq+"",cellWidthSmall-fm.stringWidth(iq+"")-4,getIQY(iq)+2);
				for (int j=1; j<7; j++) {
					g2d.drawLine((int)(cellWidthSmall +(j-0.5f)*cellWidthBig-4f), getIQY(iq), 
							(int)(cellWidthSmall +(j-0.5f)*cellWidthBig+4f), getIQY(iq));
				}
				g2d.drawLine((int)(cellWidthSmall-2f), getIQY(iq), (int)cellWidthSmall, getIQY(iq));
			}
		}
		// Vertical guide lines through the column centres, from IQ 160 (y 43) down to IQ 40 (y
		// 265).
		for (int j=1; j<7; j++) {
			g2d.drawLine((int)(cellWidthSmall +(j-0.5f)*cellWidthBig), getIQY(160), 
					(int)(cellWidthSmall +(j-0.5f)*cellWidthBig), getIQY(40));
		}
		g2d.setStroke(thick);
		
		g2d.setColor(formats.RED1);
		
		g2d.drawLine(0, 35, (int)width, 35);
		// Border lines under the header and at the bottom edge, plus the thick reference line at
		// IQ 100.
		g2d.drawLine(0, (int)height-1, (int)width, (int)(height-1f));
		g2d.drawLine((int)cellWidthSmall, getIQY(100), (int)width, getIQY(100));
		
		g2d.setFont(new Font("Dialog",Font.BOLD,fontSize3));
		fm = g2d.getFontMetrics();
		g2d.setColor(Color.black);
		for (int j=0; j<3; j++) {
			// An index of 0 or less skips the column: no label, dot or interval is drawn for it.
			if (session.getIndexScale2(j).getIndex()>0) {
				g2d.setColor(Color.black);
				g2d.drawString(session.getIndexScale2(j).getIndexLabel(),
						(int)(cellWidthSmall +(j+0.5f)*cellWidthBig-fm.stringWidth(session.getIndexScale2(j).getIndexLabel())/2f), 30);
			}
		}
		g2d.setStroke(ultrathick);
		g2d.setColor(formats.BLUE);
		for (int j=0; j<3; j++) {
			if (session.getIndexScale2(j).getIndex()>0) {
				// A 4 by 4 dot centred on the score, then caps 12 wide at the lower and upper
				// confidence bounds, joined by a vertical line.
				g2d.fillOval((int)(cellWidthSmall +(j+0.5f)*cellWidthBig)-2, getIQY(session.getIndexScale2(j).getIndex())-2, 4, 4);
				g2d.drawLine((int)(cellWidthSmall +(j+0.5f)*cellWidthBig)-6, 
								getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())), 
								(int)(cellWidthSmall +(j+0.5f)*cellWidthBig)+6, 
								getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())));
				g2d.drawLine((int)(cellWidthSmall +(j+0.5f)*cellWidthBig)-6,
								getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())),
								(int)(cellWidthSmall +(j+0.5f)*cellWidthBig)+6,
								getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())));
				g2d.drawLine((int)(cellWidthSmall +(j+0.5f)*cellWidthBig),
								getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())),
								(int)(cellWidthSmall +(j+0.5f)*cellWidthBig),
								getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())));
				
			}
		}
		
		// The template's lower-left corner is placed at (376, 478.7) in page coordinates of the
		// writer's current page.
		canvas.addTemplate(template,376,478.7f);
		
		g2d.dispose();
	}
	
	/**
	 * Maps an IQ to a y position: 40 gives 265, 100 gives 265-111 = 154, and 160 gives 43, just
	 * below the 35-high header. Each IQ point is 1.85 units, and the product is cut to an int.
	 */
	private static int getIQY(int iq) {
		return 265-(int)(1.85f*(iq-40));
	}
	

}
