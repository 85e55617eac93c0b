/*
 * Builds a modal dialog that shows the caller's text and the exception's message above the full
 * stack trace. The trace sits in a scrollable, read-only area, and the dialog closes with OK or
 * the window's close control. The constructor only lays out and sizes the window; the caller makes
 * it visible.
 */
package de.valmevel.tools.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that shows an error text with the exception's stack trace.
 */
public class ExceptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ExceptionDialog(String title, String text, Exception exception) {
		// A null owner frame leaves the dialog tied to no window, and true makes it modal, so
		// setVisible(true) blocks the caller until the dialog is disposed.
		super((Frame) null, title, true);
		StringWriter trace = new StringWriter();
		// The trace is printed into a string buffer so the text area shows exactly what
		// printStackTrace would write to the console.
		exception.printStackTrace(new PrintWriter(trace));
		JTextArea details = new JTextArea(trace.toString());
		details.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(details);
		scrollPane.setPreferredSize(new Dimension(550, 250));

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(text + " " + exception.getLocalizedMessage()), BorderLayout.NORTH);
		content.add(scrollPane, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}
}
