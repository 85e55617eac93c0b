/*
 * Builds the general settings tab from stored preferences: a viewer choice, four report checkboxes
 * plus a button that opens a modal dialog, and a password typed twice. The constructor reads the
 * preferences once and keeps the stored password. getSettings turns the widgets back into a string
 * map under the same keys, check refuses to continue while the two password fields differ, and
 * reset restores defaults. A newly typed password leaves the panel as a salted PBKDF2 string built
 * by hash. The static matches compares an entered password against whatever is stored, accepting
 * that format as well as plain text.
 */
package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.wppsi4.gui.dataentry.ConfidencePanel2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class BasicSettingsPanel extends SettingsPanel
{
private static final long serialVersionUID = -2299399232891313044L;
private final String[] reportLabels = {"Grundeinstellung Auswertung", "Prim\u00e4ranalyse", "Sekund\u00e4ranalyse", "Verhaltensbeobachtung", "schriftlicher Kurzreport"};
/**
 * One checkbox fewer than labels, because the first label pairs with the settings button instead
 * of a checkbox; checkbox i therefore belongs to label i+1 and to key i in the key arrays.
 */
private final JCheckBox[] reportCheckbox = new JCheckBox[reportLabels.length-1];

private final JComboBox viewerBox = new JComboBox(new String[] {"interne Anzeige", "externes Programm"});

private final CellConstraints cc = new CellConstraints();

private final JPasswordField[] pswd = {new JPasswordField(10), new JPasswordField(10)};

/**
 * Starts a password that is stored as salt and PBKDF2 hash (both Base64, separated by ':').
 */
private static final String HASHED = "pbkdf2:";

/**
 * Value of "pswd" as read at construction, empty when none is set; getSettings compares against it
 * to tell an untouched hash from a newly typed password.
 */
private final String storedPswd;

public BasicSettingsPanel(Preferences prefs)
{
	this.setName("Allgemein");
	this.storedPswd = prefs.get("pswd", "");
	this.viewerBox.setSelectedIndex(prefs.getInt("viewer", 0));

	// Order must match the keys in getSettings, since both index the checkbox array; a missing key
	// defaults to checked.
	final String[] keys = {"analysis2","analysis3","analysis5","analysis6"};
	
	for(int i=0;i<keys.length;i++)
	{
		this.reportCheckbox[i] = new JCheckBox();
		this.reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
	}

	final JButton conf = new JButton(IconManager.getImageIcon("settings_small.png"));
	conf.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// The first frame the application created serves as owner and centering reference, so
			// at least one frame must exist.
			final Frame f = JFrame.getFrames()[0];
			final JDialog dialog = new JDialog(f, "Grundeinstellung Auswertung", true);
			final ConfidencePanel2 cp = new ConfidencePanel2(dialog, null, null, null, 0, null, true);
			dialog.setContentPane(cp);
			dialog.setIconImage(IconManager.getImage("settings_small.png"));
			dialog.pack();
			// Centers the dialog on the frame, e.g. frame y 100 and height 600 with a dialog 200
			// high gives 100 + 300 - 100 = 300.
			int posY = f.getY() + f.getHeight()/2 - dialog.getHeight()/2;
			int posX = f.getX() + f.getWidth()/2 - dialog.getWidth()/2;
			dialog.setLocation(posX, posY);
			// The dialog is modal, so this call blocks until it is closed.
			dialog.setVisible(true);
		}
	});
	
	// Odd rows are gaps; widgets sit on even rows 2 to 28, and row 30, after a wider gap, is kept
	// for the notice that a password is set.
	this.setLayout(new FormLayout("3dlu, pref:grow, 3dlu, pref:grow, 3dlu", "8dlu, pref, 3dlu, pref,  8dlu, " +
			"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref"));
	this.add(new TitleSeparator("Darstellung"), this.cc.xyw(2, 2, 3, "fill, center"));
	this.add(new JLabel("Darstellung des Protokolls"), this.cc.xy(2, 4, "right, center"));
	this.add(this.viewerBox, this.cc.xy(4, 4, "left, center"));

	this.add(new TitleSeparator("Protokoll"), this.cc.xyw(2, 6, 3, "fill, center"));
	for(int i=0;i<this.reportLabels.length;i++)
	{
		// Labels land on rows 8, 10, 12, 14 and 16; row 8 gets the button and rows 10 to 16 get
		// the checkboxes.
		this.add(new JLabel(this.reportLabels[i]), this.cc.xy(2, 8+i*2, "right, center"));
	}
	this.add(conf, this.cc.xy(4, 8, "left, center"));
	
	for(int i=0;i<this.reportCheckbox.length;i++)
	{
		this.add(this.reportCheckbox[i], this.cc.xy(4, 10+i*2, "left, center"));
	}
	
	
	this.add(new TitleSeparator("Updates & Passwort"), this.cc.xyw(2, 22, 3, "fill, center"));
	this.add(new JLabel("Passwort"), this.cc.xy(2,26, "right, center"));
	this.add(this.pswd[0], this.cc.xy(4,26, "left, center"));
	this.add(new JLabel("Passwort (Wdh.)"), this.cc.xy(2,28, "right, center"));
	this.add(this.pswd[1], this.cc.xy(4,28, "left, center"));
	if(!prefs.get("pswd", "").equals(""))
	{
		// Both fields show the stored value (a hash or an older plain password), so
		// comparePasswords passes and getSettings can recognise it as unchanged.
		this.pswd[0].setText(prefs.get("pswd", ""));
		this.pswd[1].setText(prefs.get("pswd", ""));
		this.add(new JLabel("Es ist ein Passwort gesetzt."), this.cc.xyw(2,30,3, "center, center"));
	}
}
	
@Override
public HashMap<String, String> getSettings()
{
	final String[] keys = {"analysis2","analysis3","analysis5","analysis6"};
	final HashMap<String, String> prefs = new HashMap<String, String>();
	// The index is stored as a string: 0 for the internal view, 1 for the external program.
	prefs.put("viewer", ""+this.viewerBox.getSelectedIndex());
	for(int i=0;i<this.reportCheckbox.length;i++)
	{
		prefs.put(keys[i], this.reportCheckbox[i].isSelected()+"");
	}
	String password = new String(this.pswd[0].getPassword());
	// A new password is stored hashed; the stored hash that the fields show when nothing changed stays.
	if(!password.isEmpty() && !(password.equals(this.storedPswd) && this.storedPswd.startsWith(HASHED)))
	{
		// A stored plain-text password shown unchanged lacks the prefix and is hashed here as
		// well; an empty field skips this block and is saved as empty, which clears the password.
		final byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		password = hash(this.pswd[0].getPassword(), salt);
	}
	prefs.put("pswd", password);
	return prefs;
}

@Override
public boolean check()
{
	final boolean pswdCheck = this.comparePasswords();
	if(!pswdCheck)
		JOptionPane.showMessageDialog(this, "Die Passw\u00f6rter sind nicht identisch.", "Passwort", JOptionPane.ERROR_MESSAGE);
	return pswdCheck;
}

@Override
public void stopPendingActions()
{
}

@Override
public void reset()
{
	for(int i=0;i<this.reportCheckbox.length;i++)
	{
		this.reportCheckbox[i].setSelected(true);
	}
	this.viewerBox.setSelectedIndex(0);
	this.pswd[0].setText("");
	this.pswd[1].setText("");
}

private boolean comparePasswords()
{
	// Two empty fields compare equal, so clearing both passes the check.
	char[] p1 = this.pswd[0].getPassword();
	char[] p2 = this.pswd[1].getPassword();
	return Arrays.equals(p1, p2);
}

/**
 * @return whether the password is the one stored under "pswd"; a password stored before it was
 *         hashed is compared as it is
 */
public static boolean matches(String stored, char[] password)
{
	// Without the prefix, the stored value is the password itself.
	if(!stored.startsWith(HASHED))
		return stored.equals(new String(password));
	// For "pbkdf2:<salt>:<hash>" the split yields three parts and index 1 is the salt; rehashing
	// with that salt reproduces the whole stored string only for the same password. Base64 never
	// uses ':', so the split is unambiguous.
	return stored.equals(hash(password, Base64.getDecoder().decode(stored.split(":")[1])));
}

private static String hash(char[] password, byte[] salt)
{
	try
	{
		// 10000 iterations and a 256-bit key give a 32-byte hash, which is 44 Base64 characters;
		// the 16-byte salt becomes 24.
		final byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password, salt, 10000, 256)).getEncoded();
		return HASHED + Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
	}
	catch(GeneralSecurityException e)
	{
		// Wrapped as unchecked, so a missing algorithm surfaces as a runtime error in getSettings
		// or matches.
		throw new IllegalStateException(e);
	}
}

}
