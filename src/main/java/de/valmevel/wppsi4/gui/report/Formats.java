/*
 * Supplies the shared look of the PDF reports: a palette of red shades plus a blue, fixed
 * Helvetica font sets, and factory methods that wrap text in iText Paragraphs and PdfPCells with
 * preset alignment, colors and borders. The palette is set in the constructor from the "color"
 * preference in TestLabel.PREFS, so an instance keeps the colors it was built with even if the
 * preference changes later. Cell builders get their content from the getText overloads, and the
 * overloads that take a color set it on a copy of the font, so shared fonts keep their own color.
 */
package de.valmevel.wppsi4.gui.report;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import de.valmevel.wppsi4.data.TestLabel;

import java.awt.Color;

public class Formats {

	public Color		BLACK	= Color.BLACK;

	public Color		RED1;

	public Color		RED2;

	public Color		RED3;

	public Color		RED4;

	public Color		RED5;

	public Color		BLUE;

	public final Font[]	HEADLINE			= { new Font(Font.HELVETICA, 30.0F, Font.BOLD), new Font(Font.HELVETICA, 16.0F, Font.BOLD), new Font(Font.HELVETICA, 11.0F, Font.BOLD), new Font(Font.HELVETICA, 11.0F, Font.NORMAL) };

	/**
	 * Body fonts, picked by the int size parameter of the getText and cell overloads: 0 is 9 pt, 1
	 * is 8 pt, 2 is 6 pt, and 3 is a 2 pt font that the two-line cell uses for a small line gap.
	 */
	public Font[]		TEXT				= { new Font(Font.HELVETICA, 9.0F, Font.NORMAL), new Font(Font.HELVETICA, 8.0F, Font.NORMAL), new Font(Font.HELVETICA, 6.0F, Font.NORMAL), new Font(Font.HELVETICA, 2.0F, Font.NORMAL) };

	/**
	 * Only indices 0 to 2 exist here and in TEXT_UNDERLINED, matching TEXT's 9, 8 and 6 pt
	 * entries.
	 */
	public final Font[]	BOLD_TEXT			= { new Font(Font.HELVETICA, 9.0F, Font.BOLD), new Font(Font.HELVETICA, 8.0F, Font.BOLD), new Font(Font.HELVETICA, 6.0F, Font.BOLD) };

	public final Font[]	TEXT_UNDERLINED		= { new Font(Font.HELVETICA, 9.0F, Font.UNDERLINE), new Font(Font.HELVETICA, 8.0F, Font.UNDERLINE), new Font(Font.HELVETICA, 6.0F, Font.UNDERLINE) };

	public final Font	FOOTER				= new Font(Font.HELVETICA, 6.0F, Font.ITALIC);

	public Formats() {
		// Color output is the default when the key is absent.
		boolean color = TestLabel.PREFS.getBoolean("color", true);

		RED1 = new Color(211, 0, 51);
		RED2 = new Color(233, 150, 136);
		RED3 = new Color(245, 204, 195);
		RED4 = new Color(251, 234, 230);
		RED5 = new Color(255, 242, 238);
		BLUE = new Color(50, 120, 255);

		// grayscale output when color printing is disabled
		if (color == false) {
			// Each red becomes its luminance as a gray, e.g. RED1 (211, 0, 51) gives gray 69 and
			// RED2 (233, 150, 136) gives 173, while BLUE gets a fixed mid gray.
			RED1 = toGray(RED1);
			RED2 = toGray(RED2);
			RED3 = toGray(RED3);
			RED4 = toGray(RED4);
			RED5 = toGray(RED5);
			BLUE = new Color(100, 100, 100);
		}
	}

	/**
	 * A new font with the same family, size and style is colored instead of the passed one, which
	 * is often a shared array entry; any color the passed font had is replaced by the argument.
	 */
	public Paragraph getText(String text, Font font, int alignment, Color color) {
		Font f = new Font(font.getFamily(), font.getSize(), font.getStyle());
		f.setColor(color);
		Paragraph p = new Paragraph(text, f);
		p.setAlignment(alignment);
		return p;
	}

	public Paragraph getText(String text, int size, int alignment, Color color) {
		// As in the Font overload, a copy of TEXT[size] is colored, so the shared font keeps its
		// color.
		Font f = new Font(TEXT[size]);
		f.setColor(color);
		Paragraph p = new Paragraph(text, f);
		p.setAlignment(alignment);
		return p;
	}

	/**
	 * The shared TEXT font is used as is, so the text takes that font's own color.
	 */
	public Paragraph getText(String text, int size, int alignment) {
		Paragraph p = new Paragraph(text, TEXT[size]);
		p.setAlignment(alignment);
		return p;
	}

	public Paragraph getText(String text, int size) {
		return new Paragraph(text, TEXT[size]);
	}

	public Paragraph getText(String text) {
		return new Paragraph(text, TEXT[0]);
	}

	public Paragraph getTextRight(String text) {
		Paragraph p = new Paragraph(text, TEXT[0]);
		p.setAlignment(Paragraph.ALIGN_RIGHT);
		return p;
	}

	public Paragraph getTextLeft(String text) {
		Paragraph p = new Paragraph(text, TEXT[0]);
		p.setAlignment(Paragraph.ALIGN_LEFT);
		return p;
	}

	public Paragraph getText(String text, Font font) {
		return new Paragraph(text, font);
	}

	// perceived luminance of a color
	private double lum(Color color) {
		// The weights 0.299, 0.587 and 0.114 sum to 1, so the result stays within 0 to 255.
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		return (0.299 * r + 0.587 * g + 0.114 * b);
	}

	public Color toGray(Color color) {
		// The new gray is opaque, so any alpha of the input is dropped.
		int y = (int) Math.round(lum(color));

		return new Color(y, y, y);
	}

	/**
	 * A text-mode cell places its phrase by the cell's own horizontal alignment, so the
	 * paragraph's alignment is copied onto the cell.
	 */
	public PdfPCell getCell(Paragraph p) {
		PdfPCell cell = new PdfPCell(p);
		cell.setBorderColor(Color.WHITE);
		cell.setHorizontalAlignment(p.getAlignment());
		return cell;
	}

	/**
	 * Both arrays are read as left, top, right, bottom and need at least four entries; the text is
	 * always left aligned in the foreground color.
	 */
	public PdfPCell getCell(String text, float[] border, Color[] borderColor, Color background, Color foreground, Font font) {
		Paragraph p = getText(text, font, Paragraph.ALIGN_LEFT, foreground);
		PdfPCell cell = new PdfPCell(p);
		cell.setBackgroundColor(background);
		cell.setBorderColorLeft(borderColor[0]);
		cell.setBorderColorTop(borderColor[1]);
		cell.setBorderColorRight(borderColor[2]);
		cell.setBorderColorBottom(borderColor[3]);

		cell.setBorderWidthLeft(border[0]);
		cell.setBorderWidthTop(border[1]);
		cell.setBorderWidthRight(border[2]);
		cell.setBorderWidthBottom(border[3]);
		cell.setHorizontalAlignment(p.getAlignment());
		return cell;
	}

	/**
	 * text[0] is the main line; a second entry, if present, follows after a line break set in the
	 * 2 pt TEXT[3] font, as a 6 pt line indented by four spaces. Entries after text[1] are
	 * ignored.
	 */
	public PdfPCell getCell(String[] text, float[] border, Color[] borderColor, Color background, Color foreground, Font font) {
		Paragraph p = getText(text[0], font, Paragraph.ALIGN_LEFT, foreground);

		if (text.length > 1) {
			p.add(getText("\n", TEXT[3], Paragraph.ALIGN_RIGHT, foreground));
			p.add(getText("    " + text[1], TEXT[2], Paragraph.ALIGN_RIGHT, foreground));
		}

		PdfPCell cell = new PdfPCell(p);
		cell.setBackgroundColor(background);
		cell.setBorderColorLeft(borderColor[0]);
		cell.setBorderColorTop(borderColor[1]);
		cell.setBorderColorRight(borderColor[2]);
		cell.setBorderColorBottom(borderColor[3]);

		cell.setBorderWidthLeft(border[0]);
		cell.setBorderWidthTop(border[1]);
		cell.setBorderWidthRight(border[2]);
		cell.setBorderWidthBottom(border[3]);
		cell.setHorizontalAlignment(p.getAlignment());
		return cell;
	}

	/**
	 * Every styling argument may be null: no background keeps the default, no border colors means
	 * white on all sides, and no widths means zero on all sides.
	 */
	public PdfPCell getCell(String text, float[] border, Color[] borderColor, Color background, Color foreground, Font font, int alignment) {
		Paragraph p = getText(text, font, alignment, foreground);
		PdfPCell cell = new PdfPCell(p);
		if (background != null) cell.setBackgroundColor(background);
		if (borderColor != null) {
			cell.setBorderColorLeft(borderColor[0]);
			cell.setBorderColorTop(borderColor[1]);
			cell.setBorderColorRight(borderColor[2]);
			cell.setBorderColorBottom(borderColor[3]);
		} else {
			cell.setBorderColorLeft(Color.white);
			cell.setBorderColorTop(Color.white);
			cell.setBorderColorRight(Color.white);
			cell.setBorderColorBottom(Color.white);
		}
		if (border != null) {
			cell.setBorderWidthLeft(border[0]);
			cell.setBorderWidthTop(border[1]);
			cell.setBorderWidthRight(border[2]);
			cell.setBorderWidthBottom(border[3]);
		} else {
			cell.setBorderWidthLeft(0.0F);
			cell.setBorderWidthTop(0.0F);
			cell.setBorderWidthRight(0.0F);
			cell.setBorderWidthBottom(0.0F);
		}

		cell.setHorizontalAlignment(p.getAlignment());
		return cell;
	}

	public PdfPCell getBorderlessCell() {
		PdfPCell cell = new PdfPCell();
		cell.setBorderColor(Color.white);
		cell.setBorderWidth(0.0F);
		return cell;
	}

	public PdfPCell getBorderlessCell(Paragraph p) {
		PdfPCell cell = new PdfPCell(p);
		cell.setBorderColor(Color.white);
		cell.setHorizontalAlignment(p.getAlignment());
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	/**
	 * Top, left and right are colored white so that on a white page only the 0.5 pt bottom rule
	 * shows.
	 */
	public PdfPCell getBottomBorderCell(String text) {
		PdfPCell cell = new PdfPCell(getText(text));
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	/**
	 * Here size is a point size for a new Helvetica font, not an index into TEXT as in the next
	 * overload.
	 */
	public PdfPCell getBottomBorderCell(String text, int size) {
		PdfPCell cell = new PdfPCell(getText(text, new Font(Font.HELVETICA, size, Font.NORMAL)));
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	public PdfPCell getBottomBorderCell(String text, int size, int alignment) {
		PdfPCell cell = new PdfPCell(getText(text, size, alignment, Color.black));
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(alignment);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	/**
	 * The fixed Color.red is used rather than a palette shade, so this text stays red when the
	 * preference turns the palette gray.
	 */
	public PdfPCell getBottomBorderCellRed(String text, int size, int alignment) {
		PdfPCell cell = new PdfPCell(getText(text, size, alignment, Color.red));
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(alignment);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	public PdfPCell getBottomBorderCell(String text, Font font, int alignment, Color color) {
		PdfPCell cell = new PdfPCell(getText(text, font, alignment, color));
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(alignment);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	public PdfPCell getBottomBorderCell(String text, Font font, int alignment, Color foreground, Color background) {
		PdfPCell cell = new PdfPCell(getText(text, font, alignment, foreground));
		cell.setBackgroundColor(background);
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setHorizontalAlignment(alignment);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}

	/**
	 * All four sides get bordercolor, but only the bottom width is set here, to 0.5; the passed
	 * font itself is not changed.
	 */
	public PdfPCell getBorderCell(String text, Font font, int alignment, Color foreground, Color background, Color bordercolor) {
		Font f = new Font(font.getFamily(), font.getSize(), font.getStyle());
		PdfPCell cell = new PdfPCell(getText(text, f, alignment, foreground));
		cell.setBackgroundColor(background);
		cell.setBorderColorTop(bordercolor);
		cell.setBorderColorLeft(bordercolor);
		cell.setBorderColorRight(bordercolor);
		cell.setBorderColorBottom(bordercolor);
		cell.setHorizontalAlignment(alignment);
		cell.setBorderWidthBottom(0.5F);
		return cell;
	}
}
