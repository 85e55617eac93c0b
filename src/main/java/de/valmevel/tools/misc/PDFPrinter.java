package de.valmevel.tools.misc;

import de.valmevel.wppsi4.data.TestLabel;

import java.awt.Desktop;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;

public class PDFPrinter {

	/**
	 * This class prints an existing PDF document via a print dialog 
	 * without using a standard PDF Reader.
	 * If printing fails, the document is shown in a PDF Reader application.
	 * @param file the PDF document to print
	 */
	public PDFPrinter( File file ) {
	
		// Declared outside the try so the close step at the end can reach it on both the print
		// path and the fallback path.
		PDDocument document = null;
		
		try {
			document = PDDocument.load(file);
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setJobName("WPPSI-IV-Protokoll");
			printJob.setPageable(new PDFPageable(document, Orientation.PORTRAIT));
			// A cancelled dialog prints nothing and does not trigger the PDF-reader fallback.
			if ( printJob.printDialog() ) {
				printJob.print();
			}
		} catch (NullPointerException | IOException | PrinterException e) {
			// Fallback for load or print failures: offer to store "viewer" = 1 for later runs,
			// then open the file in the desktop's default PDF application.
			try {
				int r = JOptionPane.showConfirmDialog(JFrame.getFrames()[0], 
						"Zum Drucken muss auf diesem Rechner ein PDF-Reader verwendet werden.\nSoll das Ergebnisprotokoll in Zukunft direkt im PDF-Reader geöffnet werden?", 
						"Protokoll drucken", JOptionPane.YES_NO_OPTION);
				if ( r == JOptionPane.YES_OPTION )
					TestLabel.PREFS.putInt("viewer", 1);
				Desktop.getDesktop().open(file);
				
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(JFrame.getFrames()[0], 
						"Bitte installieren Sie zum Drucken einen externen PDF-Reader.", 
						"Fehler!", 
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// The document is closed whether printing worked or not; failures while closing are
		// ignored.
		try {
			if ( document != null )
				document.close();
		} catch (IOException e) {}
	}
	
}
