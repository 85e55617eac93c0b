/*
 * Builds the test report for one session and shows it page by page inside the application. The
 * constructor normalizes the session, looks up the person, has an age-dependent generator write a
 * temporary PDF and loads it with PDFBox, and only then builds the controls, because setPage needs
 * the renderer and the page count. Toolbar buttons, a context menu, clicks on the page edges and
 * the Page Up, Page Down, Home and End keys all change the shared pageNum field and then call
 * setPage, which wraps the index and renders the page again. The loaded document stays open until
 * the panel is removed from its parent chain, when dispose closes it.
 */
package de.valmevel.wppsi4.gui.report;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.misc.PDFPrinter;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.computation.NormCalculator;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Creates a report in PDF format and shows a pdf viewer with buttons for browsing the different pages.
 * The pdf viewer uses the org.apache.pdfbox library for viewing. 
 * 
 * There is also a button for saving the report, for printing and a button for viewing the report outside of the Java
 * program in a pdf viewer.
 *
 */
public class ReportViewer {

	/**
	 * Shows the rendered page image; its left and right edge zones also act as page-turn areas.
	 */
	private final ImageComponent panel = new ImageComponent();
	private final File file;
	/**
	 * Zero-based index of the shown page; setPage wraps it into 0..pageNumMax-1 before rendering.
	 */
	private int pageNum = 0;
	/**
	 * Number of pages in the loaded PDF; it stays 0 until initViewer has run.
	 */
	private int pageNumMax = 0;
	private final MainCallback callback;
	private final JToolBar toolbar = new JToolBar();
	private final TestSession session;
	/**
	 * Suggested name for the save dialog only; the report data itself lives in file.
	 */
	private String filename = "";
	private final JTextField pageField = new JTextField(4);
	/**
	 * Both are set by initViewer; the document is closed again in dispose.
	 */
	private PDFRenderer renderer = null;
	private PDDocument document = null;
	
	
	public ReportViewer(long sessionid, MainCallback callback) throws IOException {
		
		
		this.callback = callback;
		
		// The waiting cursor covers normalization, report generation and loading, and is reset
		// only after the controls exist.
		this.callback.setWaitingCursor(true);
		
		// The normalized session supplies the person id, the age and the index values used by the
		// generators.
		session = NormCalculator.normalize(sessionid);
		
		Person p = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		
		// Default filename for saving report
		filename = p.getFirstName() + "_" + p.getLastName() + "-WPPSI4.pdf";
		
		// Temporary file is written for displaying the report in the viewer. If the file has to be saved, a copy is made.
		file = File.createTempFile("WPPSI4_Protokoll", ".pdf");
		// The temporary file is removed when the JVM exits, so a saved report must be a copy made
		// by copyProtocol.
		file.deleteOnExit();
		
		// Different test for 2 and 3 year old children.
		if (session.getAge()[0]>3) {
			// The generator is not kept; it only has to fill file before initViewer loads it.
			// Values of getAge()[0] above 3 select this one, and 3 or less the 2-to-3 generator.
			new ReportGenerator4to7(p,session,file);
		}
		else {
			new ReportGenerator2to3(p,session,file);
		}
		
		// Must come before initComponents, whose first step, setPage, uses renderer and
		// pageNumMax.
		initViewer();
		
		initComponents();
		
		this.callback.setWaitingCursor(false);
	}
	
	
	
	public JToolBar getToolBar() {
		return toolbar;
	}

	
	private void initComponents() {
		
		// Renders page 0 and fills the page field before any button exists.
		setPage();
		
		pageField.setEditable(false);
		pageField.setPreferredSize(new Dimension(50,28));
		pageField.setMaximumSize(new Dimension(50,28));
		pageField.setHorizontalAlignment(JTextField.CENTER);
		
		String[] buttontext = {
				"Personenverwaltung",
				"Daten bearbeiten",
				"PDF speichern",
				"Drucken",
				"PDF in externem Programm anzeigen",
				"Verkleinern",
				"Vergrößern",
				"Anfang",
				"Vorherige Seite",
				"Nächste Seite",
				"Letzte Seite"
				};
		String[] buttonicon = {
				"new_big.png",
				"edit_big.png",
				"save_big.png",
				"print_big.png",
				"pdf_big.png",
				"zoomout_big.png",
				"zoomin_big.png",
				"begin_big.png",
				"back_big.png",
				"next_big.png",
				"end_big.png"
		};
		// The three arrays run in parallel with buttontext and buttonicon: index i gives the
		// label, the icon and the action of one command, shared by toolbar button i and menu item
		// i.
		JButton[] buttons = new JButton[buttontext.length];
		JMenuItem[] contextButtons = new JMenuItem[buttontext.length];
		ActionListener[] action = new ActionListener[buttontext.length];

		// Indexes 0 and 1 hand the person id or the session id back to the main window through the
		// callback.
		action[0] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {callback.administratePerson(session.getPersonID());}};
		action[1] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {callback.administrateSession(session.getTestSessionID());}};
		action[2] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {copyProtocol();}};
		action[3] = new ActionListener() {
			// Printing works on the same temporary PDF that is shown.
			@Override public void actionPerformed(ActionEvent e) {new PDFPrinter(file);}};
		action[4] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				try {
				// Opens the temporary file with the desktop's default PDF program; on failure a
				// dialog is shown over the panel.
				Desktop.getDesktop().open(file);
				}
				catch(IOException ex ) {
					JOptionPane.showMessageDialog(panel, "Die Datei konnte nicht im externen Programm geöffnet werden.","Fehler",JOptionPane.ERROR_MESSAGE);
				}
			}};
		// Zoom in has no upper limit: 60 dpi becomes 70, is stored as the text "70.0", and setPage
		// re-renders with it.
		action[6] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				float dpi = TestLabel.PREFS.getFloat("dpi",60);
				dpi += 10;
				TestLabel.PREFS.put("dpi", ""+dpi);
				setPage();
			}
		};
		// Index 5 is zoom out and subtracts 10 dpi the same way, down to 10 dpi.
		action[5] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				float dpi = TestLabel.PREFS.getFloat("dpi",60);
				// For example 60 gives 50, while 15 or 10 both give 10.
				dpi = Math.max(10, dpi - 10);
				TestLabel.PREFS.put("dpi", ""+dpi);
				setPage();
			}
		};
		action[7] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent arg0) {pageNum=0; setPage();};	
		};
		// Going back from page 0 sets pageNum to -1, which setPage turns into the last page.
		action[8] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent arg0) {pageNum--; setPage();};	
		};
		action[9] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent arg0) {pageNum++; setPage();};	
		};
		action[10] = new ActionListener() {
			@Override public void actionPerformed(ActionEvent arg0) {pageNum=pageNumMax-1; setPage();};	
		};

		

		// Each action is attached both to a menu item and to an icon button, whose label text is
		// used only as its tooltip.
		for (int i=0;i<buttontext.length;i++) {
			contextButtons[i] = new JMenuItem(buttontext[i]);
			contextButtons[i].addActionListener(action[i]);
			
			buttons[i] = new JButton(IconManager.getImageIcon(buttonicon[i]));
			buttons[i].setToolTipText(buttontext[i]);
			buttons[i].addActionListener(action[i]);
		}
		
		if (TestLabel.MAC) {
			for (int i=0; i<buttontext.length; i++) {
				buttons[i].putClientProperty("JButton.buttonType", "");
			}		
		}
		
		// The page field sits between "back" and "next", so it reads as the current position
		// between the navigation buttons.
		toolbar.add(buttons[0]);
		toolbar.add(buttons[1]);
		toolbar.add(buttons[2]);
		toolbar.add(buttons[3]);
		toolbar.add(buttons[4]);
		toolbar.addSeparator();
		toolbar.add(buttons[5]);
		toolbar.add(buttons[6]);
		toolbar.addSeparator();
		toolbar.add(buttons[7]);
		toolbar.add(buttons[8]);
		toolbar.add(pageField);
		toolbar.add(buttons[9]);
		toolbar.add(buttons[10]);
		
		// The context menu offers only a subset of the commands: page turning, zoom, editing the
		// data, saving and printing.
		final JPopupMenu popup = new JPopupMenu();
		popup.add(contextButtons[8]);
		popup.add(contextButtons[9]);
		popup.addSeparator();
		popup.add(contextButtons[5]);
		popup.add(contextButtons[6]);
		popup.addSeparator();
		popup.add(contextButtons[1]);
		popup.add(contextButtons[2]);
		popup.add(contextButtons[3]);
		
		
		// Clicking into the left or right edge area of the page turns the page.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Pressing only highlights an edge zone; the page itself turns on release.
				panel.setHighlight(false);
				// The popup trigger is checked on both press and release because platforms report
				// it on different events.
				if (e.isPopupTrigger()) {doPop(e);}
				// getLeft(0) and getLeft(1) are used as the exclusive lower and upper x bounds of
				// the left zone, and getRight likewise for the right zone.
				if (e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1)) {
					panel.setHighlight(true);
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1)) {
					panel.setHighlight(true);
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				panel.setHighlight(false);
				if (e.isPopupTrigger()) {doPop(e);}
				else if (e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1)) {
					pageNum--;
					setPage();
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1)) {
					pageNum++;
					setPage();
				}
			}
			private void doPop(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
		// When the panel leaves its parent chain, the viewer frees the PDF document and the
		// panel's resources.
		AncestorListener ancestor = new AncestorListener() {
			@Override
			public void ancestorRemoved(AncestorEvent event) {
				dispose();
			}
			@Override
			public void ancestorAdded(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
			
		};
		panel.addAncestorListener(ancestor);
		
		ActionMap am = panel.getActionMap();
		// WHEN_IN_FOCUSED_WINDOW makes the keys work whenever the panel's window has focus, even
		// if the panel itself does not.
		InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),"back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),"next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),"beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),"end");
		
		am.put("back", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum--;
					setPage();
				}	
			});
			am.put("next", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum++;
					setPage();
				}	
			});
			am.put("beginn", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum = 0;
					setPage();
				}
			});
			am.put("end", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum = pageNumMax-1;
					setPage();
				}
			});
		
		// Hovering over an edge zone sets the matching left or right flag on the panel; moving
		// outside both clears both flags.
		panel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1)) {
					panel.setLeft(true);
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1)) {
					panel.setRight(true);
				}
				else {
					panel.setRight(false);
					panel.setLeft(false);
				}
			}	
		});

	}
	
	public JPanel getPanel() {
		return panel;
	}

	
	private void initViewer() throws IOException {
		try {
			// The page count drives the wrap-around in setPage. Errors are reported in a dialog
			// with no parent window and passed on, so the constructor stops before setPage.
			document = PDDocument.load(file);
			renderer = new PDFRenderer(document);
			pageNumMax = document.getNumberOfPages();
			
        }		        
        catch (Exception e) {
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(null, "Beim Versuch, das Protokoll anzuzeigen, ist ein Fehler aufgetreten.\n\n Fehlermeldung:\n" + e.getLocalizedMessage() ,"Fehler",JOptionPane.ERROR_MESSAGE);
        	throw e;
        }		
	}
	
	/**
	 * Wraps pageNum into range, renders that page at the stored dpi (60 by default) and updates
	 * the "current/total" text.
	 */
	private void setPage() {

		try {

			// With 5 pages, "next" from index 4 gives 5, which becomes 0; "back" from 0 gives -1,
			// which becomes 4.
			if (pageNum>=pageNumMax) {pageNum=0;}
			else if(pageNum<0) {pageNum = pageNumMax-1;}
			panel.setImage(renderer.renderImageWithDPI(pageNum,TestLabel.PREFS.getFloat("dpi", 60)));
			// Shows the page 1-based, for example index 2 of 5 as "3/5".
			pageField.setText((pageNum+1)+"/"+pageNumMax);
		}
		
		
		catch (IOException ex) {
			// A failed render is only printed; the panel keeps the previous image.
			ex.printStackTrace();
		}
		
		
		// Puts the same four key bindings as initComponents again, replacing the entries stored
		// under the same names.
		ActionMap am = panel.getActionMap();
		InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),"back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),"next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),"beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),"end");
		
		am.put("back", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum--;
					setPage();
				}	
			});
			am.put("next", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum++;
					setPage();
				}	
			});
			am.put("beginn", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum = 0;
					setPage();
				}
			});
			am.put("end", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					pageNum = pageNumMax-1;
					setPage();
				}
			});
		// Revalidating lets the layout pick up the new image size after a zoom or page change.
		panel.revalidate();
	}
	
	
	
	private void copyProtocol() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF-Datei","pdf");
		// The dialog starts in the last used directory (or TestLabel.path) with the default file
		// name.
		String filename = FileDialog.showFileSaveDialog
				(callback.getFrame(),TestLabel.PREFS.get("path",TestLabel.path)+File.separator+this.filename,filter);
		
		// An empty result is treated as a cancelled dialog, so nothing is copied.
		if (filename.equals("")) return;
		
		// A name such as "report" becomes "report.pdf".
		if (!filename.endsWith(".pdf")) filename += ".pdf";
		
		// Copies the temporary PDF, so the viewer keeps showing and using its own file.
		FileUtil.copyFile(file, new File(filename));
		
		// Remembers the chosen directory for the next save dialog.
		TestLabel.PREFS.put("path", new File(filename).getParent());

		
	}
	
	

	/**
	 * Closes the PDF document if it was loaded, then releases the panel.
	 */
	public void dispose() {
		if (document!=null) {
			try {
				document.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		panel.dispose();
	}

}
