/*
 * Draws an index-score profile chart into a PDF page, for the scales listed in
 * TestLabel.EARLY_SCALE. The single static draw method paints a 245 by 275 template through a
 * Graphics2D and places it on the page's direct content. It lays down background bands and column
 * headings, then an IQ axis from 40 to 160 with ticks. Last come the session's scores: a label, a
 * dot and a confidence bar for each scale whose index is positive. Every vertical position goes
 * through getIQY, so axis, bands and score marks line up.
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

public class IndexProfile2to3 {

	/**
	 * When true, each pair of neighbouring columns whose indices are both positive is joined by a
	 * line from one score dot to the next.
	 */
	private static boolean connectIndices = false;
	
    public static void draw(final PdfWriter writer, final TestSession session) {
    	int fontSize1 = 5;
    	int fontSize2 = 8;
    	int fontSize3 = 10;
    	
    	if (OSValidator.isMac()) {
    		fontSize1 = 5;
    		fontSize2 = 8;
    		fontSize3 = 10;
    	}
    	
    	BasicStroke thin = new BasicStroke(.6f);
		BasicStroke thick = new BasicStroke(1.5f);
		BasicStroke ultrathick = new BasicStroke(1.8f);
		
		FontMetrics fm; 
		
    	Formats formats = new Formats(); 
    	
    	float width = 245;
    	float height = 275;
    	// With width 245 the label column is 34.3 wide and each score column 51.45, so four score
    	// columns end at about 240.1, inside the template.
    	float cellWidthSmall = width * .14f;
    	float cellWidthBig = width * .21f;
    	
        PdfContentByte canvas = writer.getDirectContent(); 
        PdfTemplate template = canvas.createTemplate(width, height);
		// All drawing goes into this template's Graphics2D, not onto the page, until the template
		// is added at the end.
		Graphics2D g2d = template.createGraphics(width, height,
		                    true, 1);
				        
		// Background
		g2d.setColor(formats.RED5);
		g2d.fillRect(0,15,(int)cellWidthSmall,(int)height-15);
		g2d.setColor(formats.RED1);
		g2d.fillRect(0,0,(int)width,15);
		g2d.setColor(formats.RED4);
		g2d.fillRect((int)cellWidthSmall,15,(int)(width-cellWidthSmall)+2,20);
		
		g2d.setColor(Color.white);
		g2d.setFont(new Font("Dialog",Font.BOLD,fontSize2));
		g2d.setStroke(thin);
		
		fm = g2d.getFontMetrics();
		
		// Column i starts at cellWidthSmall + i * cellWidthBig, with a vertical divider across the
		// header rows and a white box on the second row. Its scale name is centred in the top row
		// using the width reported by the font metrics.
		for (int i = 0; i < TestLabel.EARLY_SCALE.length; i++) {
			g2d.drawLine((int)(i * cellWidthBig + cellWidthSmall), 0, (int)(i * cellWidthBig + cellWidthSmall), 35);
			g2d.fillRect((int)(i * cellWidthBig + cellWidthSmall) + 3, 17, (int)(cellWidthBig - 5), 16);
			g2d.drawString(TestLabel.SCALE[TestLabel.EARLY_SCALE[i]],(int)(cellWidthSmall + (i + .5f) * cellWidthBig - fm.stringWidth(TestLabel.SCALE[TestLabel.EARLY_SCALE[i]]) / 2f), 10);	 											
		
		}		
		
		g2d.setColor(formats.RED2);
		// Shades the band between IQ 85 and 115: getIQY(115) is 127 and getIQY(85) is 182, giving
		// a band 55 units tall.
		g2d.fillRect((int)cellWidthSmall, getIQY(115), (int)width, getIQY(85)-getIQY(115));
		
		g2d.setStroke(thin);
		g2d.setColor(Color.black);	
		
		Font font[] = new Font[2];
		font[0] = new Font("Dialog",Font.PLAIN,fontSize2);
		font[1] = new Font("Dialog",Font.PLAIN,fontSize1);
		
		// i runs from 0 to 120, covering IQ 40 to 160. Values with (IQ - 10) divisible by 15 (40,
		// 55, ... 160) get a major label and tick. Other multiples of 5 get a smaller label, and
		// IQ 100 is drawn bold in red.
		for (int i = 0; i <= 120; i++) {
			if ((40+i-10) % 15 == 0) {
				if (40+i == 100) {
					g2d.setColor(formats.RED1);
					g2d.setFont(new Font("Dialog", Font.BOLD, 10));
					fm = g2d.getFontMetrics();
					g2d.drawString((40+i)+"",cellWidthSmall - fm.stringWidth((40+i)+"") - 4, getIQY(40+i) + 3 );
					g2d.setColor(Color.black);
				} else {
					g2d.setFont(font[0]);
					fm = g2d.getFontMetrics();
					g2d.drawString((40+i)+"",cellWidthSmall - fm.stringWidth((40+i)+"") - 4, getIQY(40+i) + 3 );
				}
				g2d.drawLine((int)(cellWidthSmall - 2),getIQY(40+i), (int)cellWidthSmall, getIQY(40+i));
				// j from 1 to 4 places an 8-unit-wide mark centred on each column's midpoint at (j
				// - .5) * cellWidthBig past the label column.
				for (int j = 1; j < 5; j++) {
					g2d.drawLine((int)(cellWidthSmall + (j-.5f) * cellWidthBig - 4), getIQY(40+i),(int)(cellWidthSmall + (j-.5f) * cellWidthBig + 4),getIQY(40+i));
				}
			} else if ((40+i) % 5 == 0) {
				g2d.setFont(font[1]);
				fm = g2d.getFontMetrics();
				g2d.drawString((40+i)+"",cellWidthSmall - fm.stringWidth((40+i)+"") - 4, getIQY(40+i) + 2 );
				for (int j = 1; j < 5; j++) {
					g2d.drawLine((int)(cellWidthSmall + (j-.5f) * cellWidthBig - 4), getIQY(40+i),(int)(cellWidthSmall + (j-.5f) * cellWidthBig + 4),getIQY(40+i));
				}
				g2d.drawLine((int)(cellWidthSmall - 2),getIQY(40+i), (int)cellWidthSmall, getIQY(40+i));
			}
		}
		
		for (int j = 1; j < 5; j++) {
			// Vertical guide through each column's centre spanning the full axis, from IQ 160 at
			// the top down to IQ 40.
			g2d.drawLine((int)(cellWidthSmall + (j-.5f) * cellWidthBig),getIQY(160), (int)(cellWidthSmall + (j-.5f) * cellWidthBig), getIQY(40));
		}
		
		g2d.setStroke(thick);
		g2d.setColor(formats.RED1);
		
		g2d.drawLine(0, 35, (int)width, 35);
		g2d.drawLine(0, (int)height-1, (int)width, (int)(height-1));
		// Thick reference line at IQ 100, which getIQY puts at y 154.
		g2d.drawLine((int)cellWidthSmall, getIQY(100), (int)width, getIQY(100));
		
		g2d.setFont(new Font("Dialog",Font.BOLD,fontSize3));
		fm = g2d.getFontMetrics();
		g2d.setColor(Color.black);
		
    	
    	for (int i = 0; i < TestLabel.EARLY_SCALE.length; i++) {
    		// An index of zero or below counts as no score, so that column stays blank here and in
    		// the marker loop below.
    		if (session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex() > 0) {
    			g2d.setColor(Color.black);
    			g2d.drawString(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndexLabel(),
    					(int)(cellWidthSmall + ((i + .5f) * cellWidthBig - fm.stringWidth(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndexLabel()) / 2f)), 
    					30);	
    		}
		}		
		
    	g2d.setColor(formats.BLUE);
    	g2d.setStroke(ultrathick);
    	
    	for (int i = 0; i < TestLabel.EARLY_SCALE.length; i++) {
    		if (session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex() > 0) {
	    		// A 4 by 4 dot centred on the column at the score's height.
	    		g2d.fillOval((int)(cellWidthSmall + (i + .5f) * cellWidthBig) - 2,
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex()) - 2, 4, 4);
	    		
	    		// Short caps at the lower and upper confidence bounds for the session's confidence
	    		// setting, joined by the vertical line below.
	    		g2d.drawLine((int)(cellWidthSmall + (i + .5f) * cellWidthBig) - 5,
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMin(session.getConfidence())),
	    				(int)(cellWidthSmall + (i + .5f) * cellWidthBig) + 5,
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMin(session.getConfidence())));
	    		
	    		g2d.drawLine((int)(cellWidthSmall + (i + .5f) * cellWidthBig) - 5,
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMax(session.getConfidence())),
	    				(int)(cellWidthSmall + (i + .5f) * cellWidthBig) + 5,
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMax(session.getConfidence())));
	    		
	    		g2d.drawLine((int)(cellWidthSmall + (i + .5f) * cellWidthBig),
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMin(session.getConfidence())),
	    				(int)(cellWidthSmall + (i + .5f) * cellWidthBig),
	    				getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceMax(session.getConfidence())));
    		}
    		
    		// The i < 3 check keeps i + 1 within the first four columns, so each segment runs from
    		// column i to column i + 1.
    		if (connectIndices && i < 3) {
    			if (session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex() > 0 && session.getIndexScale(TestLabel.EARLY_SCALE[i + 1]).getIndex() > 0) {
    				g2d.drawLine((int)(cellWidthSmall + (i + .5f) * cellWidthBig),
	    					getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex()),
	    					(int)(cellWidthSmall + (i + 1.5f) * cellWidthBig),
	    					getIQY(session.getIndexScale(TestLabel.EARLY_SCALE[i+1]).getIndex())
	    				);
	    		}
    		}
    		
		}     		
		
			    
        canvas.addTemplate(template, 320, 50); 
        g2d.dispose();         
                
    }
    
    // Maps an IQ value to its vertical position in the chart
    private static int getIQY(int iq) {
    	// Each IQ point is 1.85 units, and higher values sit higher on the page because y grows
    	// downward. IQ 40 maps to 265 and IQ 160 to 265 - 222 = 43, just under the header line at
    	// 35. The cast truncates the fraction.
    	return 265 - (int)(1.85f * (iq - 40));
    }
}
