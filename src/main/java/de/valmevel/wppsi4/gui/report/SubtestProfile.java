/*
 * Draws the subtest profile chart into a 245 by 250 PDF template and places it on the page. The
 * chart is a grid of 14 columns and 21 rows. The first column holds a scaled-score axis from 19
 * down to 1. The 13 columns after it take one subtest each, grouped under the five index headings
 * of TestLabel.SCALE. The caller passes subtest ids grouped by index in index. For each subtest,
 * draw writes its short name and score label, plots its scaled score, and joins neighbouring
 * points within a group.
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

public class SubtestProfile {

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
		
		// 243 / 14 gives about 17.36 per column. (250 - 20) / 21 gives about 10.95 per row below
		// the 20 high header.
		float cellWidth = (width-2) / 14f;
		float cellHeight = (height-20f) / 21f;
		
		PdfContentByte canvas = writer.getDirectContent();
        PdfTemplate template = canvas.createTemplate(width, height);
		Graphics2D g2d = template.createGraphics(width, height, true, 1f);
        
        g2d.setColor(formats.RED5);
        g2d.fillRect(0, (int)cellHeight, (int)cellWidth, height - (int)cellHeight);
        g2d.setColor(formats.RED1);
        g2d.fillRect(0, 0, (int)(cellWidth*14), 20);
        g2d.setColor(formats.RED2);
        // The shaded band covers rows 8 to 15, which holds the points for scaled scores 13 down to
        // 7.
        g2d.fillRect((int)cellWidth, 20+(int)(cellHeight*8), (int)(cellWidth*14) - 17, (int)(cellHeight*7));

        g2d.setColor(Color.white);
		g2d.setStroke(thin);
		
		//Index label lines
        g2d.drawLine((int)(cellWidth*1), 0, (int)(cellWidth*1), 20);
        // The dividers at columns 1, 5, 7, 9 and 11 split the subtests into groups of 4, 2, 2, 2
        // and 3 under the five headings drawn later.
        g2d.drawLine((int)(cellWidth*5), 0, (int)(cellWidth*5), 20);
        g2d.drawLine((int)(cellWidth*7), 0, (int)(cellWidth*7), 20);
        g2d.drawLine((int)(cellWidth*9), 0, (int)(cellWidth*9), 20);
        g2d.drawLine((int)(cellWidth*11), 0, (int)(cellWidth*11), 20);
        
        //Subtest name underscores
        g2d.setColor(formats.RED1);
        g2d.drawLine((int)(cellWidth*1), 20, (int)(cellWidth*1), 20+(int)(cellHeight*2)-1);
        g2d.drawLine((int)(cellWidth*5), 20, (int)(cellWidth*5), 20+(int)(cellHeight*21)-1);
        g2d.drawLine((int)(cellWidth*7), 20, (int)(cellWidth*7), 20+(int)(cellHeight*21)-1);
        g2d.drawLine((int)(cellWidth*9), 20, (int)(cellWidth*9), 20+(int)(cellHeight*21)-1);
        g2d.drawLine((int)(cellWidth*11), 20, (int)(cellWidth*11), 20+(int)(cellHeight*21)-1);
        // Rows 1 and 2 form the name and score cells, and each column in them is closed off by the
        // loop below.
        g2d.drawLine((int)(cellWidth*1), 20+(int)(cellHeight*1), (int)(cellWidth*14), 20+(int)(cellHeight*1));
        g2d.drawLine((int)(cellWidth*1), 20+(int)(cellHeight*2), (int)(cellWidth*14), 20+(int)(cellHeight*2));
        for (int i=1;i<15; i++) {
        	g2d.drawLine((int)(cellWidth*i), 20+(int)(cellHeight*1), (int)(cellWidth*i), 20+(int)(cellHeight*2));
        }
        
        g2d.setFont(new Font("Dialog", Font.PLAIN, fontSize2));
        FontMetrics fm = g2d.getFontMetrics();
      
        g2d.setStroke(thick);
        g2d.drawLine(0, height-1, width-3, height-1);
        // The thick rule sits at row 11.5, the height of a scaled score of 10. Score s is plotted
        // at row 21 - s, so 10 lands at row 11.
        g2d.drawLine((int)cellWidth, 20+(int)(cellHeight*11 + cellHeight/2), width-3,  20+(int)(cellHeight*11 + cellHeight/2));
        
        //Scale Intervals
        g2d.setColor(Color.black);
        for (int i=1; i<20; i++) {
        	 // Label i reads 20 - i and is placed on row i + 1, e.g. 19 on row 2, which matches
        	 // where score 19 is plotted. The text is right aligned 3 units left of the first
        	 // column.
        	 g2d.drawString(new StringBuilder().append(20-i).toString(), cellWidth - fm.stringWidth(new StringBuilder().append(20-i).toString()) - 3, 23+(cellHeight*(i+1)+fm.getHeight()/2));
        }
       
        for (int i=2; i<21; i++) {
        	 for (int j=1; j<14; j++) {
        		 // Background dots mark every score position from row 2 (score 19) to row 20
        		 // (score 1) in each subtest column.
        		 g2d.fillOval((int)(cellWidth*j+cellWidth/2f), 25+(int)(cellHeight*i+0.2f), 3, 3);
        	 }
        }
        
		g2d.setFont(new Font("Dialog", Font.BOLD, fontSize2));
		g2d.setColor(Color.white);
		// Each heading is centred over the span of its group, e.g. SCALE[0] over the four columns
		// 1 to 4.
		g2d.drawString(TestLabel.SCALE[0], (int)(cellWidth+(cellWidth*4 - fm.stringWidth(TestLabel.SCALE[0]))/2f), 14);
		g2d.drawString(TestLabel.SCALE[1], (int)(cellWidth*5+(cellWidth*2 - fm.stringWidth(TestLabel.SCALE[1]))/2f), 14);
		g2d.drawString(TestLabel.SCALE[2], (int)(cellWidth*7+(cellWidth*2 - fm.stringWidth(TestLabel.SCALE[2]))/2f), 14);
		g2d.drawString(TestLabel.SCALE[3], (int)(cellWidth*9+(cellWidth*2 - fm.stringWidth(TestLabel.SCALE[3]))/2f), 14);
		g2d.drawString(TestLabel.SCALE[4], (int)(cellWidth*11+(cellWidth*3 - fm.stringWidth(TestLabel.SCALE[4]))/2f), 14);

		g2d.setColor(Color.black);
		g2d.setFont(new Font("Dialog", Font.PLAIN, fontSize1));
		
		// nr counts columns across all groups, starting at 1 right of the axis. Subtests are
		// therefore placed left to right in the order of index, flattened.
		int nr = 1;
		for (int i=0; i<index.length; i++) {
			for (int j=0; j<index[i].length; j++) {
				
				float nameCorrection = (cellWidth - fm.stringWidth(TestLabel.SUBTEST_SHORT[index[i][j]]))/2f;
				float scoreCorrection = (cellWidth - fm.stringWidth(session.getIndexDataLabel(index[i][j])))/2f;
				// A name wider than the cell is started at the cell's left edge instead of being
				// shifted left into the neighbour. The score label is not clamped this way.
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
		
				// For score s the 5 by 5 dot's top is at 24 + row (21 - s) * cellHeight. The +1
				// and +2 offsets on the line below meet the dot centres.
				g2d.fillOval((int)(cellWidth*nr + (cellWidth/2f))-1, 24+(int)(cellHeight*(21-session.getIndexData(index[i][j])) + 0.2f), 5, 5);
				
				// A line joins two points only when both belong to the same group and both scores
				// are positive. Profiles therefore break between indices and at missing scores.
				if (j<index[i].length-1 && session.getIndexData(index[i][j]) > 0 && session.getIndexData(index[i][j+1]) > 0) {
					g2d.drawLine(2+(int)(cellWidth*nr + (cellWidth/2f)), 27+(int)(cellHeight*(21-session.getIndexData(index[i][j])) + 0.2f), 1+(int)(cellWidth*(nr+1) + (cellWidth/2f)), 27+(int)(cellHeight*(21-session.getIndexData(index[i][j+1])) + 0.2f));
				}
				nr++;
			}
		}
		
		// The template's lower left corner goes to page position (320, 361).
		canvas.addTemplate(template, 320f, 361f);
		g2d.dispose();
		
	}
	
}
