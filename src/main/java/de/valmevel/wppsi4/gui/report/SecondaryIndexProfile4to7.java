/*
 * Draws the profile chart for the secondary index scores into a 180 by 276 PDF template and places
 * it on the page. A left axis column carries IQ labels from 40 to 160. Columns to its right take
 * their headings from TestLabel.SCALE2, with a shaded average band and a heavy line at 100. For
 * each of the first four secondary indices of the session with a positive value, draw writes the
 * index label under its heading and plots the score as a dot with its confidence interval. getIQY
 * converts every IQ value to a vertical position.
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

public class SecondaryIndexProfile4to7 {

	public static void draw(PdfWriter writer, TestSession session) {
		
		int fontSize1 = 5; //Minor scale labels
		int fontSize2 = 8;  //Incides labels
		int fontSize3 = 10; //Index Labels
	
		if (OSValidator.isMac()) {
			fontSize1 = 5;
			fontSize2 = 8;
			fontSize3 = 10;
		}

		BasicStroke thin = new BasicStroke(0.6f);
		BasicStroke thick = new BasicStroke(1.5f);
		BasicStroke ultrathick = new BasicStroke(1.8f);
		
		Formats formats = new Formats();
		
		float width = 180f;
		float height = 276f;
		
		// With a width of 180 the axis column is 25.2 wide and each index column 37.8, so column j
		// is centred at 25.2 + (j + 0.5) * 37.8, e.g. 44.1 for j = 0.
		float cellWidthSmall = width * 0.14f;
		float cellWidthBig = width * 0.21f;
		
		PdfContentByte canvas = writer.getDirectContent();
        PdfTemplate template = canvas.createTemplate(width, height);
		Graphics2D g2d = template.createGraphics(width, height, true, 1f);
        
        // Background: the axis column below the header, a title strip 15 high across the top, and
        // a 20 high strip from y 15 to 35 that holds the index labels.
        g2d.setColor(formats.RED5);
        g2d.fillRect(0, 15, (int)cellWidthSmall, (int)height-15);
        g2d.setColor(formats.RED1);
        g2d.fillRect(0, 0, (int)width, 15);
        g2d.setColor(formats.RED4);
        g2d.fillRect((int)cellWidthSmall, 15, (int)(width-cellWidthSmall) + 2, 20);

        g2d.setColor(Color.white);
        g2d.setFont(new Font("Dialog", Font.BOLD, fontSize2));
		g2d.setStroke(thin);
		
        FontMetrics fm = g2d.getFontMetrics();
        
        // For each SCALE2 entry, draw a divider left of its column and a white box (y 17 to 33)
        // that later frames the index label. The heading is centred at baseline 10 by subtracting
        // half its measured width from the column centre.
        for (int i=0; i<TestLabel.SCALE2.length; i++) {
        	 g2d.drawLine((int)(cellWidthSmall + i*cellWidthBig), 0, (int)(cellWidthSmall + i*cellWidthBig), 35);
        	 g2d.fillRect((int)(cellWidthSmall + i*cellWidthBig) + 3, 17, (int)cellWidthBig - 5, 16);
        	 g2d.drawString(TestLabel.SCALE2[i], (int)(cellWidthSmall + (i+0.5f)*cellWidthBig - (fm.stringWidth(TestLabel.SCALE2[i]) / 2f)), 10);
        }
        
        //Draw average band (85 to 115)
        g2d.setColor(formats.RED2);
        // getIQY(115) is 127 and getIQY(85) is 182, so the band is 55 high and starts at the axis
        // column.
        g2d.fillRect((int)(cellWidthSmall), getIQY(115), (int)width, getIQY(85) - getIQY(115));
        
        //Draw horizontal lines
        g2d.setStroke(thin);
        g2d.setColor(Color.black);
        Font[] font = {new Font("Dialog", Font.PLAIN, fontSize2), new Font("Dialog", Font.PLAIN, fontSize1)};
        // Step through IQ 40 to 160. Values where (iq - 10) is a multiple of 15 (40, 55, 70, 85,
        // 100, 115, 130, 145, 160) get the larger label. Other multiples of 5 get the small label.
        // Each labelled value gets a tick on the axis and short ticks across the column centres.
        for (int i=0; i<=120; i++) {
        	 int iq = 40+i;
        	 if ((iq-10) % 15 == 0) {
        		 
        		 if (iq == 100) {
        			g2d.setColor(formats.RED1); 
        			g2d.setFont(new Font("Dialog", Font.BOLD, 10));
        			fm = g2d.getFontMetrics();
        			// IQ 100 is set apart in bold size 10 and the title colour. Labels are right
        			// aligned 4 units left of the axis, and the baseline is pushed 3 down so the
        			// text sits roughly centred on its tick.
        			g2d.drawString(new StringBuilder().append(iq).toString(), cellWidthSmall - fm.stringWidth(new StringBuilder().append(iq).toString()) - 4f, getIQY(iq) + 3);
        			g2d.setColor(Color.black);
        		 } else {
        		 
	        		 g2d.setFont(font[0]);
	        		fm = g2d.getFontMetrics();
	        		g2d.drawString(new StringBuilder().append(iq).toString(), cellWidthSmall - fm.stringWidth(new StringBuilder().append(iq).toString()) - 4f, getIQY(iq) + 3);
        		 }
        		 g2d.drawLine((int)(cellWidthSmall-2), getIQY(iq), (int)(cellWidthSmall), getIQY(iq));
	        	 for (int j=1; j<7; j++) {
	        		 g2d.drawLine((int)(cellWidthSmall+(j-0.5f)*cellWidthBig - 4), getIQY(iq), (int)(cellWidthSmall+(j-0.5f)*cellWidthBig + 4), getIQY(iq));
	        	 }
	        	 
        	 } else if (iq % 5 == 0) {
        		 g2d.setFont(font[1]);
        		 fm = g2d.getFontMetrics();
        		 g2d.drawString(new StringBuilder().append(iq).toString(), cellWidthSmall - fm.stringWidth(new StringBuilder().append(iq).toString()) - 4f, getIQY(iq)+2);
        	 
        		 for (int j=1; j<7; j++) {
	        		 g2d.drawLine((int)(cellWidthSmall+(j-0.5f)*cellWidthBig - 4), getIQY(iq), (int)(cellWidthSmall+(j-0.5f)*cellWidthBig + 4), getIQY(iq));
	        	 }
        		 g2d.drawLine((int)(cellWidthSmall-2), getIQY(iq), (int)(cellWidthSmall), getIQY(iq));
        	 }
        }
         
        //Draw vertical lines
       
    	for (int j=1; j<7; j++) {
    		 // Vertical guide lines run from getIQY(160) = 43 down to getIQY(40) = 265, the full
    		 // span of the scale.
    		 g2d.drawLine((int)(cellWidthSmall+(j-0.5f)*cellWidthBig), getIQY(160), (int)(cellWidthSmall+(j-0.5f)*cellWidthBig), getIQY(40));
    	 }
    	 
    	
        g2d.setStroke(thick);
        g2d.setColor(formats.RED1); 
        g2d.drawLine(0, 35, (int)width, 35);
        g2d.drawLine(0, (int)height - 1, (int)width, (int)(height - 1f));
        // Thick rules close the header at y 35 and the bottom edge. A third one marks IQ 100 at
        // getIQY(100) = 154.
        g2d.drawLine((int)(cellWidthSmall), getIQY(100), (int)width, getIQY(100));
        
        g2d.setFont(new Font("Dialog", Font.BOLD, fontSize3));
        fm = g2d.getFontMetrics();
    	
        g2d.setColor(Color.black);
        for (int j=0; j<4; j++) {
        	// Indices with a value of 0 or less get no label and no plot, so their columns stay
        	// empty.
        	if (session.getIndexScale2(j).getIndex() > 0) { 
		        g2d.setColor(Color.black);
		        g2d.drawString(session.getIndexScale2(j).getIndexLabel(), (int)(cellWidthSmall+((j+0.5f)*cellWidthBig - fm.stringWidth(session.getIndexScale2(j).getIndexLabel())/2f)), 30);
        	}
        }
        
        g2d.setStroke(ultrathick);
        g2d.setColor(formats.BLUE);
        for (int j=0; j<4; j++) {
        	if (session.getIndexScale2(j).getIndex() > 0) {
        		// The 4 by 4 dot is shifted by 2 in both directions so that it is centred on the
        		// column centre and the score's height.
        		g2d.fillOval((int)(cellWidthSmall+(j+0.5f)*cellWidthBig)-2, getIQY(session.getIndexScale2(j).getIndex())-2, 4, 4);
	        	
	        	// The confidence bounds for the session's confidence level become 12-unit-wide
	        	// caps at the minimum and maximum. The vertical line below joins them through the
	        	// dot.
	        	g2d.drawLine((int)(cellWidthSmall+(j+0.5f)*cellWidthBig)-6, getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())), (int)(cellWidthSmall+(j+0.5f)*cellWidthBig)+6, getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())));
	        	g2d.drawLine((int)(cellWidthSmall+(j+0.5f)*cellWidthBig)-6, getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())), (int)(cellWidthSmall+(j+0.5f)*cellWidthBig)+6, getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())));
	        	
	        	g2d.drawLine((int)(cellWidthSmall+(j+0.5f)*cellWidthBig), getIQY(session.getIndexScale2(j).getConfidenceMin(session.getConfidence())), (int)(cellWidthSmall+(j+0.5f)*cellWidthBig), getIQY(session.getIndexScale2(j).getConfidenceMax(session.getConfidence())));
        	}
        }
       
	    // The template's lower left corner goes to page position (376, 482).
	    canvas.addTemplate(template, 376f, 482f);
	    g2d.dispose();
	    
	}	
	
	/**
	 * A linear scale of 1.85 units per IQ point with IQ 40 at y 265. The product is truncated, so
	 * IQ 115 gives 265 - 138 = 127.
	 */
	private static int getIQY(int iq) {
		return (265 - (int)(1.85f * (iq-40)));
	}
}
