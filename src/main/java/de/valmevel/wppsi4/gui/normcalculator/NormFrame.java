package de.valmevel.wppsi4.gui.normcalculator;

import de.valmevel.icons.IconManager;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Standalone Frame for {@link NormPanel} display. 
 */
public class NormFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	public NormFrame(Evaluation evaluation, String id, String title, String helpset, double lowerNormalBound, double upperNormalBound)
	{
		super();
		setIconImage(IconManager.getImage("logo.png"));
		setTitle("Normwertrechner");
		setContentPane(new NormPanel(evaluation, id, title, helpset, lowerNormalBound, upperNormalBound));
		pack();
		setLocationByPlatform(true);
		setVisible(true);
		// The packed size becomes the preferred, minimum and maximum size, so the frame keeps
		// exactly its packed size.
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());
		setResizable(false);
	}
	
	/**
	 * Run when close button pressed; sets the panel invisible and disposes it.
	 * It does not exit the application, because this Frame is used also from
	 * other JFrames in the application.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// The superclass runs first so that window listeners and the default close operation still
		// receive the event.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose(); // does not exit the application, because this program is used by the whole application.
		}
 	}

	public static void main(String[] args)
	{
		try {
			// If the system look and feel cannot be set, the stack trace is printed and the
			// default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}	
		Evaluation evaluation = new Evaluation();
		evaluation.add(2., "<html><b>Bewertung:</b> sehr hohes Testergebnis");
		evaluation.add(1.3333, "<html><b>Bewertung:</b> hohes Testergebnis");
		evaluation.add(0.6667, "<html><html><b>Bewertung:</b> \u00fcberdurchschnittliches Testergebnis");
		evaluation.add(-0.6667, "<html><html><b>Bewertung:</b> durchschnittliches Testergebnis");
		evaluation.add(-1.3333, "<html><html><b>Bewertung:</b> unterdurchschnittliches Testergebnis");
		evaluation.add(-2., "<html><html><b>Bewertung:</b> niedriges Testergebnis");
		// Negative infinity is the lowest threshold, so every z value gets a text.
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><html><b>Bewertung:</b> sehr niedriges Testergebnis");
		
		new NormFrame(evaluation, "", "", "", -0.675, 0.675);
	}

}
