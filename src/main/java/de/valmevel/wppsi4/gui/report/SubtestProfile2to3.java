/*
 * Draws the subtest profile chart into a 245 by 250 PDF template, using the same grid as the 14
 * column layout but narrower. The chart has 8 columns: a scaled-score axis and 7 subtest columns.
 * These fall under three headings, TestLabel.SCALE entries 0, 1 and 3. The subtest ids grouped per
 * index in index are laid out left to right. Each subtest gets a name, a score label and a plotted
 * point, and points within a group are joined by lines.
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

public class SubtestProfile2to3 {

	public static void draw(PdfWriter writer, int[][] index, TestSession session) {
		
		int fontSize1 = 7; //Subtest labels
		int fontSize2 = 8;  //Index labels
		
		if (OSValidator.isMac()) {
			fontSize1 = 7;
			fontSize2 = 8;
		}

		BasicStroke thin = new BasicStroke(0.6f);
		BasicStroke thick = new BasicStroke(1.0f);
		BasicStroke ultrathick = new BasicStroke(1.5f);
		
		Formats formats = new Formats();
		
		int width = 245;
		int height = 250;
		
		// 243 / 8 gives about 30.4 per column. The rows are about 10.95 high below the 20 high
		// header.
		float cellWidth = (width-2) / 8f;
		float cellHeight = (height-20f) / 21f;
		
		PdfContentByte canvas = writer.getDirectContent();
        PdfTemplate template = canvas.createTemplate(width, height);
		Graphics2D g2d = template.createGraphics(width, height, true, 1f);
        
        g2d.setColor(formats.RED5);
        g2d.fillRect(0, (int)cellHeight, (int)cellWidth, height - (int)cellHeight);
        g2d.setColor(formats.RED1);
        g2d.fillRect(0, 0, (int)(cellWidth*8), 20);
        g2d.setColor(formats.RED2);
        // The shaded band spans rows 8 to 15, holding the points for scaled scores 13 down to 7.
        g2d.fillRect((int)cellWidth, 20+(int)(cellHeight*8), (int)(cellWidth*15) + 1, (int)(cellHeight*7));

        g2d.setColor(Color.white);
		g2d.setStroke(thin);
		
		//Index label lines
        g2d.drawLine((int)(cellWidth*1), 0, (int)(cellWidth*1), 20);
        g2d.drawLine((int)(cellWidth*4), 0, (int)(cellWidth*4), 20);
        // The dividers at columns 1, 4 and 6 split the subtests into groups of 3, 2 and 2.
        g2d.drawLine((int)(cellWidth*6), 0, (int)(cellWidth*6), 20);
        
        //Subtest name underscores
        g2d.setColor(formats.RED1);
        g2d.drawLine((int)(cellWidth*1), 20, (int)(cellWidth*1), 20+(int)(cellHeight*2)-1);
        g2d.drawLine((int)(cellWidth*4), 20, (int)(cellWidth*4), 20+(int)(cellHeight*21)-1);
        g2d.drawLine((int)(cellWidth*6), 20, (int)(cellWidth*6), 20+(int)(cellHeight*21)-1);
        g2d.drawLine((int)(cellWidth*1), 20+(int)(cellHeight*1), (int)(cellWidth*8), 20+(int)(cellHeight*1));
        g2d.drawLine((int)(cellWidth*1), 20+(int)(cellHeight*2), (int)(cellWidth*8), 20+(int)(cellHeight*2));
        for (int i=1;i<9; i++) {
        	g2d.drawLine((int)(cellWidth*i), 20+(int)(cellHeight*1), (int)(cellWidth*i), 20+(int)(cellHeight*2));
        }
        
        g2d.setFont(new Font("Dialog", Font.PLAIN, fontSize2));
        FontMetrics fm = g2d.getFontMetrics();
      
        g2d.setStroke(thick);
        g2d.drawLine(0, height-1, width-3, height-1);
        // This thick rule marks row 11.5, the height of a scaled score of 10, one unit lower than
        // in the 14 column layout.
        g2d.drawLine((int)cellWidth, 20+1+(int)(cellHeight*11 + cellHeight/2), width,  20+1+(int)(cellHeight*11 + cellHeight/2));
        
        //Scale Intervals
        g2d.setColor(Color.black);
        for (int i=1; i<20; i++) {
        	 // Label i reads 20 - i and is placed on row i + 1, so the labels run from 19 on row 2
        	 // down to 1 on row 20. Score s is plotted on row 21 - s.
        	 g2d.drawString(new StringBuilder().append(20-i).toString(), cellWidth - fm.stringWidth(new StringBuilder().append(20-i).toString()) - 3, 23+(cellHeight*(i+1)+fm.getHeight()/2));
        }
       
        for (int i=2; i<21; i++) {
        	 for (int j=1; j<8; j++) {
        		 g2d.fillOval((int)(cellWidth*j+cellWidth/2f), 25+(int)(cellHeight*i+0.2f), 3, 3);
        	 }
        }
        
		g2d.setFont(new Font("Dialog", Font.BOLD, fontSize2));
		g2d.setColor(Color.white);
		g2d.drawString(TestLabel.SCALE[0], (int)(cellWidth+(cellWidth*3 - fm.stringWidth(TestLabel.SCALE[0]))/2f), 14);
		g2d.drawString(TestLabel.SCALE[1], (int)(cellWidth*4+(cellWidth*2 - fm.stringWidth(TestLabel.SCALE[1]))/2f), 14);
		// The third heading is SCALE[3], centred over columns 6 and 7. SCALE[2] is not used in
		// this layout.
		g2d.drawString(TestLabel.SCALE[3], (int)(cellWidth*6+(cellWidth*2 - fm.stringWidth(TestLabel.SCALE[3]))/2f), 14);

		g2d.setColor(Color.black);
		g2d.setFont(new Font("Dialog", Font.PLAIN, fontSize1));
		
		// nr numbers the subtest columns from 1 across all groups, so the order of index decides
		// the left-to-right order.
		int nr = 1;
		for (int i=0; i<index.length; i++) {
			for (int j=0; j<index[i].length; j++) {
				
				float nameCorrection = (cellWidth - fm.stringWidth(TestLabel.SUBTEST_SHORT[index[i][j]]))/2f;
				float scoreCorrection = (cellWidth - fm.stringWidth(session.getIndexDataLabel(index[i][j])))/2f;
				// Only the name offset is clamped, so a name wider than the cell starts at its
				// left edge.
				if (nameCorrection < 0) {
					nameCorrection = 0;
				}
				
				g2d.drawString(TestLabel.SUBTEST_SHORT[index[i][j]], (int)(cellWidth*nr + nameCorrection), cellHeight+17f);
				g2d.drawString(session.getIndexDataLabel(index[i][j]), (int)(cellWidth*nr + scoreCorrection), cellHeight*2+17f);
			
				nr++;
			}
		}
		
		g2d.setColor(formats.BLUE);
		g2d.setStroke(ultrathick);

		nr = 1;
		for (int i=0; i<index.length; i++) {
			for (int j=0; j<index[i].length; j++) {
		
				// For score s the 5 by 5 dot's top is at 24 + row (21 - s) * cellHeight. For
				// example, score 10 gives 24 + (int)(11 * 10.95 + 0.2) = 144.
				g2d.fillOval((int)(cellWidth*nr + (cellWidth/2f))-1, 24+(int)(cellHeight*(21-session.getIndexData(index[i][j])) + 0.2f), 5, 5);
				
				// Lines are drawn only between neighbours in the same group when both scores are
				// positive.
				if (j<index[i].length-1 && session.getIndexData(index[i][j]) > 0 && session.getIndexData(index[i][j+1]) > 0) {
					g2d.drawLine(2+(int)(cellWidth*nr + (cellWidth/2f)), 27+(int)(cellHeight*(21-session.getIndexData(index[i][j])) + 0.2f), 1+(int)(cellWidth*(nr+1) + (cellWidth/2f)), 27+(int)(cellHeight*(21-session.getIndexData(index[i][j+1])) + 0.2f));
				}
				nr++;
			}
		}
		
		// The template goes to the same page position, (320, 361), as the 14 column chart.
		canvas.addTemplate(template, 320f, 361f);
		g2d.dispose();
		
	}
	
}
