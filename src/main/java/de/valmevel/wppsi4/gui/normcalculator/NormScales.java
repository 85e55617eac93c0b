/*
 * Turns raw subtest scores and a child's age into subtest points and index values, and shows them
 * in read-only fields, two bar charts and a remarks pane. Each of the 15 subtests has a text field
 * and a slider that are kept in step. Any edit to either, or a new year or month, stores the
 * inputs in TestLabel.PREFS and calls calculateNorms. calculateNorms fills a new TestSession, runs
 * NormCalculator.normalizeQuick on it and writes the results back to the fields, charts and pane.
 * The shared change flag stops the field and slider listeners from re-triggering each other, and
 * the constructor restores the stored inputs so the form reopens with the last values.
 */
package de.valmevel.wppsi4.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wppsi4.computation.NormCalculator;
import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Panel showing the input and output of a quick-norm-reference.
 *
 */
public class NormScales {
	// Year box
	private final JComboBox<String> yearBox = new JComboBox<String>(new String[]{"2 Jahre", "3 Jahre", "4 Jahre", "5 Jahre", "6 Jahre", "7 Jahre"});
	// Month box
	private final JComboBox<String> monthBox = new JComboBox<String>(new String[]{"0 Monate", "1 Monate", "2 Monate", "3 Monate", "4 Monate", "5 Monate", "6 Monate", "7 Monate", "8 Monate", "9 Monate", "10 Monate", "11 Monate"});
	
	// Text field for subtests
	private final JTextField[] subtestField = new JTextField[15];
	// Text field for index-scores
	private final JTextField[] indexField = new JTextField[15];
	// Text field for scale-scores
	private final JTextField[] scaleField = new JTextField[6];
	// Slider for subtests, to manually change the values
	private final JSlider[] slider = new JSlider[15];
	// Diagrams for output parameters
	private final ChartPanel[] chart = new ChartPanel[2];
	
	// Background color
	private final Color color = UIManager.getColor("Panel.background");
	// TextPane to display remarks on test-output
	private final JTextPane pane = new JTextPane();
	// Boolean to indicate a change event
	private boolean change = false;
	// Reset button
	private final JButton reset = new JButton("Zurücksetzen");
	// ScrollPane for pane
	JScrollPane scroll = new JScrollPane(pane);
	
	// Constructor
	public NormScales(){
		
		// Initialize all fields
		// For scale values output
		for(int i = 0; i < scaleField.length; i++){
			// Output fields for the six index values, written only by calculateNorms.
			scaleField[i] = new JTextField(4);
			scaleField[i].setEditable(false);
			scaleField[i].setToolTipText("Indexwert der Skala "+TestLabel.SCALE[i]);
		}
		
		// For index values output
		for(int i = 0; i < indexField.length; i++){
			indexField[i] = new JTextField(4);
			indexField[i].setEditable(false);
			indexField[i].setToolTipText("Wertpunkt des Untertest "+TestLabel.SUBTEST[i]);
		}
		
		// For subtest values input
		for(int i = 0; i < subtestField.length; i++){
			subtestField[i] = new JTextField(3);
			// The document gets the field, 3 and the subtest's upper bound, and the tooltip names
			// that same bound as the allowed range starting at 0.
			subtestField[i].setDocument(new IntegerDocument(subtestField[i], 3, TestLabel.SUBTEST_RANGE_LATE[i]));
			subtestField[i].setToolTipText(TestLabel.SUBTEST[i]+"; Wertebereich: 0 bis "+TestLabel.SUBTEST_RANGE_LATE[i]);
			String text = "";
			// A stored "-1" marks an empty field; calculateNorms writes it when the text does not
			// parse, and any other stored string is shown as is.
			String stored = TestLabel.PREFS.get("normscale_"+i, "-1");
			if(stored.equals("-1")) text = "";
			else text = stored;
			subtestField[i].setText(text);
			// The slider's extra lowest step, -1, stands for "no value", so the slider can
			// represent an empty field; no listeners are attached yet, so setting it here triggers
			// nothing.
			slider[i] = new JSlider(-1, TestLabel.SUBTEST_RANGE_LATE[i]);
			slider[i].setSnapToTicks(true);
			if(subtestField[i].getText().length() > 0){
				slider[i].setValue(Integer.parseInt(subtestField[i].getText()));
			} else {
				slider[i].setValue(-1);
			}
		}
		
		// Create indexdata chart
		chart[0] = new ChartPanel(null);
		chart[0].setBackground(color);
		chart[0].setPreferredSize(new Dimension(400, 600));
		// Create scaledata chart
		chart[1] = new ChartPanel(null);
		chart[1].setBackground(color);
		chart[1].setPreferredSize(new Dimension(200, 600));
		
		
		// Add ActionListener to the reset button
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		
		// Add ActionListener to the year box
		yearBox.setSelectedIndex(TestLabel.PREFS.getInt("normscaleyear", 0));
		yearBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TestLabel.PREFS.put("normscaleyear", yearBox.getSelectedIndex()+"");
				calculateNorms();
			}
		});
		
		// Add ActionListener to the month box
		monthBox.setSelectedIndex(TestLabel.PREFS.getInt("normscalemonth", 0));
		monthBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TestLabel.PREFS.put("normscalemonth", monthBox.getSelectedIndex()+"");
				calculateNorms();
			}
		});
		
		// Run "calculateNorms" once
		calculateNorms();
		
		// Add ChangeListener to each Slider
		for(int i = 0; i < subtestField.length; i++){
			final int pos = i;
			// Add ChangeListener to evey slider
			slider[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The flag breaks the loop between slider and field: setText below fires the
					// field's DocumentListener, whose change() returns at once because the flag is
					// already set; calculateNorms clears it again.
					if(change) return;
					change = true;
					int value = slider[pos].getValue();
					String s = slider[pos].getValue()+"";
					// The slider's -1 position maps to empty text, for example dragging to the far
					// left clears the field.
					if(value == -1) s = "";
					try{
						subtestField[pos].setText(s);
					} catch(Exception ex){
						ex.printStackTrace();
					}
					TestLabel.PREFS.put("normscale_"+pos, s);
					calculateNorms();
				}
			});
			
			// Add DocumentListener to every subtest field
			subtestField[i].getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					change();
				}
				public void removeUpdate(DocumentEvent e) {
					change();
				}
				public void insertUpdate(DocumentEvent e) {
					change();
				}
				
				// Mirror of the slider listener: empty text moves the slider to -1, otherwise to
				// the parsed number, and setValue's ChangeListener returns early because the flag
				// is set.
				public void change(){
					if(change)return;
					change = true;
					String text = subtestField[pos].getText();
					int value = -1;
					if(text.length() > 0){
						value = Integer.parseInt(subtestField[pos].getText());
					}
					slider[pos].setValue(value);
					TestLabel.PREFS.put("normscale_"+pos, text);
					calculateNorms();
				}
			});
		}
	}
	
	/**
	 * Creates the chart for the index data.
	 * @param s Array with indexvalues (length 15)
	 */
	private void setIndexChart(int[] s){
		// Adds one category per subtest so all 15 labels always appear; a negative value, meaning
		// no result, is added as null and draws no bar.
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		for(int i = 0; i < 15; i++){
			try{
				if(s[i] > -1){
					data.addValue(s[i], "", TestLabel.SUBTEST_SHORT[i]);
				} else {
					data.addValue(null, "", TestLabel.SUBTEST_SHORT[i]);
				}
			} catch (ArrayIndexOutOfBoundsException e){
				data.addValue(null, "", TestLabel.SUBTEST_SHORT[i]);
			}
		}
		// The arguments give no legend, tooltips on and no URLs.
		JFreeChart chart = ChartFactory.createBarChart("", "Untertest", "Wertpunkte", data, PlotOrientation.VERTICAL, false, true, false);
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setForegroundAlpha(0.85f);
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setUpperMargin(0.15);
        // The axis is fixed at 0 to 19 so the bars keep the same scale across recalculations.
        rangeAxis.setRange(0d, 19d);
        // Three shaded bands are drawn behind the bars: 7 to 13 labelled average with alpha 100,
        // 13 to 16 above and 4 to 7 below, each with alpha 50.
        IntervalMarker target = new IntervalMarker(7, 13);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 100));
        target.setLabel("durchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        target = new IntervalMarker(13, 16);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 50));
        target.setLabel("überdurchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        target = new IntervalMarker(4, 7);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 50));
        target.setLabel("unterdurchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setSeriesPaint(0, new Color(0.2f, 0.6f, 0.7f));
        renderer.setDrawBarOutline(false);
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setShadowVisible(false);
        plot.setRenderer(renderer);
        // With no chart background paint, the panel colour set in the constructor shows around the
        // plot.
        chart.setBackgroundPaint(null);
        // A whole new chart is built and swapped into the existing panel on every recalculation.
        this.chart[0].setChart(chart);
	}
	
	/**
	 * Creates the chart for the scale data.
	 * @param s Array with indexscales (length 6)
	 */
	private void setScaleChart(IndexValue[] s){
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		for(int i = 0; i < 6; i++){
			// s must hold at least six non-null values, and an index of -1 gives an empty
			// category.
			if(s[i].getIndex() > -1){
        		data.addValue(s[i].getIndex(), "", TestLabel.SCALE[i]);
        	} else {
        		data.addValue(null, "", TestLabel.SCALE[i]);
        	}
		}
		JFreeChart chart = ChartFactory.createBarChart("", "Index", "Indexwert", data, PlotOrientation.VERTICAL, false, true, false);
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setForegroundAlpha(0.85f);
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setUpperMargin(0.15);
        // The index chart spans 35 to 165, and its bands are 85 to 115 average, 115 to 130 above
        // and 70 to 85 below.
        rangeAxis.setRange(35, 165);
        IntervalMarker target = new IntervalMarker(85, 115);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 100));
        target.setLabel("durchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        target = new IntervalMarker(115, 130);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 50));
        target.setLabel("überdurchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        target = new IntervalMarker(70, 85);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 50));
        target.setLabel("unterdurchschnittlich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setSeriesPaint(0, new Color(0.2f, 0.7f, 0.6f));
        renderer.setDrawBarOutline(false);
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setShadowVisible(false);
        plot.setRenderer(renderer);
        chart.setBackgroundPaint(null);
        this.chart[1].setChart(chart);
	}
	
	/**
	 * Returns this Panel.
	 * @return JPanel with this normcalculator
	 */
	public JPanel getPanel(){
		CellConstraints cc = new CellConstraints();
		// Subtest i sits in row 10+2i, so rows 10 to 38, with 1dlu gaps between; index rows follow
		// at 45+2i, and the pref:grow rows and columns take up spare space.
		JPanel panel = new JPanel(new FormLayout("15dlu, pref, 3dlu, pref, 5dlu, pref, 1dlu, 100px, 1dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu, pref:grow, 15dlu",
			"10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, " +
			"pref, 3dlu, " +
			"pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, " +
			"pref, 3dlu, 15dlu, pref, 3dlu, " +
			"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu, 10dlu"));
		
		// Title
		JLabel title = new JLabel("Schnellabfrage Normen");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(350, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(title, cc.xyw(2, 2, 17, "center, center"));
		// Age box
		JPanel boxPane = new JPanel();
		boxPane.setLayout(new BoxLayout(boxPane, BoxLayout.LINE_AXIS));
		boxPane.add(Box.createHorizontalGlue());
		boxPane.add(new JLabel("Alter: "));
		boxPane.add(yearBox);
		boxPane.add(monthBox);
		panel.add(boxPane, cc.xyw(2, 4, 17, "center, center"));
		// Reset button
		panel.add(reset, cc.xyw(2, 4, 17, "right, center"));
		
		// Subtest labels
		panel.add(new JLabel("Untertest"), cc.xy(2, 6, "center, center"));
		panel.add(new JLabel("Rohwert"), cc.xy(4, 6, "center, center"));
		panel.add(new JLabel("Bereich"), cc.xyw(6, 6, 5, "center, center"));
		panel.add(new JLabel("Wertpunkte"), cc.xy(14, 6, "center, center"));
		panel.add(new JSeparator(), cc.xyw(2, 8, 14, "fill, center"));
		
		// Separator
		JSeparator sep = new JSeparator();
        sep.setOrientation(SwingConstants.VERTICAL);
        // Spans rows 6 to 39, dividing the subtest inputs from the points column.
        panel.add(sep, cc.xywh(12, 6,  1, 34, "center, fill"));
        
        // Add subtests
		for(int i = 0; i < subtestField.length; i++){
			panel.add(new JLabel(TestLabel.SUBTEST_SHORT[i]), cc.xy(2, i*2+10, "right, center"));
			panel.add(subtestField[i], cc.xy(4, i*2+10, "center, center"));
			panel.add(new JLabel("0"), cc.xy(6, i*2+10, "right, center"));
			panel.add(slider[i], cc.xy(8, i*2+10, "fill, center"));
			panel.add(new JLabel(TestLabel.SUBTEST_RANGE_LATE[i]+""), cc.xy(10, i*2+10, "left, center"));
			panel.add(indexField[i], cc.xy(14, i*2+10, "center, center"));
		}
		
		// Index labels
		panel.add(new JLabel("Index"), cc.xy(2, 41, "center, center"));
		panel.add(new JLabel("Indexwert"), cc.xy(14, 41, "center, center"));
		panel.add(new JSeparator(), cc.xyw(2, 43, 14, "fill, center"));
		
		// Separator
		JSeparator sep2 = new JSeparator();
        sep2.setOrientation(SwingConstants.VERTICAL);
        // Spans rows 41 to 55, beside the six index rows.
        panel.add(sep2, cc.xywh(12, 41,  1, 15, "center, fill"));
        
        // Add indices
        for(int i = 0; i < scaleField.length; i++){
        	// Scale i goes to row 45+2i, so the six labels fill rows 45 to 55.
        	panel.add(new JLabel(TestLabel.SCALE_LONG[i]), cc.xyw(2, 45+i*2, 9, "right, center"));
        	panel.add(scaleField[i], cc.xy(14, 45+i*2, "center, center"));
        }
        
        // Textpane
         scroll.setPreferredSize(new Dimension(200, 50));
        // Row 57 is a pref:grow row, so the remarks pane gets the extra height.
        panel.add(scroll, cc.xyw(2, 57, 13, "fill, fill"));
        
        // Add charts
        panel.add(chart[0], cc.xywh(16, 6, 1, 54, "fill, fill"));
        panel.add(chart[1], cc.xywh(18, 6,  1, 54, "fill, fill"));
		
		return panel;
	}
	
	/**
	 * This method runs the computation of the norms
	 */
	private void calculateNorms(){
		// These are selection indices: month 0 to 11, and year 0 for "2 Jahre".
		int[] age = new int[]{yearBox.getSelectedIndex(), monthBox.getSelectedIndex()};
		TestLabel.PREFS.put("normscaleyear", age[0]+"");
		TestLabel.PREFS.put("normscalemonth", age[1]+"");
		TestSession session = new TestSession();
		for(int i = 0; i < subtestField.length; i++){
			int value = -1;
			// Empty text leaves -1, and so does text that fails to parse, which is then stored as
			// "-1" so the constructor shows an empty field next time.
			if(subtestField[i].getText().length() > 0){
				try{
					value = Integer.parseInt(subtestField[i].getText());
					TestLabel.PREFS.put("normscale_"+i, subtestField[i].getText());
				} catch(NumberFormatException e){
					value = -1;
					TestLabel.PREFS.put("normscale_"+i, "-1");
				}
			}
			// Every subtest is set, with -1 for a missing score.
			session.setRawData(i, value);
		}
		// Converts the year index to years, for example "4 Jahre" at index 2 becomes 4.
		age[0] = age[0] + 2;
		NormCalculator.normalizeQuick(session, age);
		for(int i = 0; i < indexField.length; i++){
			// Only values above 0 are shown, so 0 and -1 both leave the field blank.
			if(session.getIndexData(i) > 0){
				indexField[i].setText(session.getIndexData(i)+"");
			} else {
				indexField[i].setText("");
			}
		}
		for(int i = 0; i < scaleField.length; i++){
			if(session.getIndexScale(i).getIndex() > 0){
				scaleField[i].setText(session.getIndexScale(i).getIndex()+"");
			} else {
				scaleField[i].setText("");
			}
		}
		setIndexChart(session.getIndexData());
		// The scales are copied into an array because setScaleChart takes them all at once.
		IndexValue[] iv = new IndexValue[6];
		// Collect the scale values into an array for the chart
		for(int i = 0; i < iv.length; i++) iv[i] = session.getIndexScale(i);
		setScaleChart(iv);
		String text = session.getRemarks();
		if(text.length() > 0){
			pane.setText(getHTML(text));
			pane.setVisible(true);
			// Queued so the scroll bar is reset after Swing handles the new text, which would
			// otherwise leave the view scrolled to the end of long remarks.
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
			    	scroll.getVerticalScrollBar().setValue(0);
			    }
			  });
		} else {
			pane.setText(getHTML(text));
			pane.setVisible(true);
		}
		// Clearing the flag lets the next user edit through; the listeners that set it rely on
		// this line.
		change = false;
	}
	
	/**
	 * Resets all input values and the selected age.
	 */
	private void reset(){
		for(int i = 0; i < subtestField.length; i++){
			// Clearing the field fires its DocumentListener, which moves the slider to -1 and
			// stores the empty value.
			subtestField[i].setText("");
			slider[i].setValue(-1);
			yearBox.setSelectedIndex(0);
			monthBox.setSelectedIndex(0);
			calculateNorms();
			// Runs after calculateNorms has written the remarks, so the pane ends up empty instead
			// of showing the no-remarks message.
			pane.setText("");
		}
	}
	
	/**
	 * Returns the given remarks formatted for display.
	 * @param s The text to display
	 * @return Formatted text
	 */
	private String getHTML(String s){
		// Empty remarks get a fixed heading and a note that there are none.
		if(s.length() == 0){
			return "Hinweise zur Auswertung:\n\nEs liegen keine Hinweise vor.";
		}
		// Otherwise the text is trimmed and each newline is doubled, for example "a\nb" becomes
		// "a\n\nb", which leaves a blank line between remarks.
		return "Hinweise zur Auswertung\n\n"+s.trim().replaceAll("\n", "\n\n");
	}
}
