package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.factories.DefaultComponentFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A separator with a title above a group of settings.
 */
public class TitleSeparator extends JPanel
{
private static final long serialVersionUID = -6374120954480715302L;

public TitleSeparator(String title)
{
	super(new BorderLayout());
	this.add(DefaultComponentFactory.getInstance().createSeparator(title), BorderLayout.CENTER);
}

}
