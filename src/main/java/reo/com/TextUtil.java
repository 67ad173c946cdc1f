/*
 * Breaks text into lines by measured pixel width, groups the lines into pages and caches them in
 * the static printText until releasePrintText clears it. While cached, later calls ignore their
 * text argument. drawString paints the current page, page navigation moves printPage, and preamble
 * scrolls the cached text up through a clipped box. renderText draws a single optionally outlined
 * string.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

//文本信息
public final class TextUtil {
	/**
	 * Page-break marker: splitString emits it for each '\f', and splitArray closes the pending
	 * page on it, so a text line equal to it also breaks the page.
	 */
	public final static String NEXT = "下一页";
	public final static byte PRINT_FRE = 1;
	/**
	 * Set by drawString to the current page's line count; isPrintOver is true once it reaches that
	 * length.
	 */
	public static byte lineNum;
	private static byte printPage;
	private static String[][] printText;

	static int width, height, fontHeight;

	public static void initText(String src, Paint paint, int w, int h) {
		if (printText == null) {
			setPrint(src, paint, w, h);
		}
	}

	static float preambleYindex = 0;

	/**
	 * Scrolls 1/p1 pixel per call after a 20-call hold, only when the text is taller than h. Each
	 * time the text clears the top, preamble_num rises and the scroll restarts from the bottom.
	 * Once it equals num, nothing is drawn; num -1 resets it to 999 every call, so scrolling never
	 * stops.
	 */
	public static void preamble(Canvas g, Paint paint, String src, float x,
			float y, float w, float h, int color, float p1, int num) {
		g.save();
		if (num == -1) {
			preamble_num = 999;
		} else {
			if (preamble_num == num) {
				g.restore();
				return;
			}
		}

		if (preamble_timer < 20)
			preamble_timer++;
		g.clipRect(x, y, w + x, h + y);
		if (preamble_timer >= 20) {
			if (fontHeight * lineNum > h)
				preambleYindex -= 1;
		}
		if (printText == null) {
			setPrint(src, paint, w, 10000);
			// Starting at -h puts the first line at the top of the box when p1 is 1; height 10000
			// keeps the whole text on one page.
			preambleYindex = -h;
		}
		drawString(g, paint, src, color, x, y + h + preambleYindex / p1, w,
				10000);
		if (y + h + preambleYindex / p1 + fontHeight * lineNum < y) {
			preambleYindex = 0;
			preamble_num++;
		}
		g.restore();
	}

	public static void newPreamble() {
		releasePrintText();
		preambleYindex = 0;
		preamble_num = 0;
		preamble_timer = 0;
	}

	static int preamble_num;
	static int preamble_timer;

	public static void drawString(Canvas g, Paint paint, String text,
			int color, float x, float y, float width, float height) {
		if (printText == null) {
			setPrint(text, paint, width, height);
		}

		lineNum = (byte) printText[printPage].length;
		paint.setColor(color);
		paint.setAlpha(255);
		for (int i = 0; i < printText[printPage].length; i++) {
			if (i < lineNum) {
				// Line i's baseline sits fontHeight·(i+1) below y.
				g.drawText(printText[printPage][i], x, fontHeight * (i + 1)
						+ y, paint);
			}
		}
	}

	public static void setPrint(String text, Paint paint, float width,
			float height) {
		TextUtil.width = Main.Width;
		TextUtil.height = Main.Height;
		Rect r = new Rect();
		paint.getTextBounds("哈", 0, 1, r);
		fontHeight = r.height();

		// height / fontHeight gives lines per page; a height under fontHeight gives 0, and the
		// modulo in splitArray then divides by zero.
		printText = TextUtil.splitArray(TextUtil
				.splitString(text, paint, width), (int) (height / fontHeight));
		System.out.println(printText[0][0]);
		printPage = 0;
		lineNum = 0;
	}

	public static boolean isPrintOver() {
		return !(lineNum < printText[printPage].length);
	}

	public static boolean isNextPrint() {
		boolean isTrue = false;
		if (printPage < printText.length - 1) {
			printPage++;
			lineNum = 0;
			isTrue = true;
		}
		return isTrue;
	}

	public static void isSubPrint() {
		if (printPage > 0) {
			printPage--;
			lineNum = 0;
		}
	}

	public static boolean isNext() {
		return printPage < printText.length - 1;
	}

	public static void releasePrintText() {
		printText = null;
	}

	/**
	 * The first pass counts pages and the second fills them. A page ends every wrap lines, at the
	 * last line, or at NEXT with lines pending, so leading or repeated markers add no empty page:
	 * with wrap 2, [a, b, c, NEXT, d] gives [a, b], [c], [d]. Input of only markers yields one
	 * null page.
	 */
	public static final String[][] splitArray(String[] array, int wrap) {
		int count = 0, length = 0;

		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(NEXT)) {
				if (count != 0) {
					length++;
					count = 0;
				}
			} else {

				count++;
				if (count % wrap == 0 || i == array.length - 1) {
					length++;
					count = 0;
				}
			}
		}
		if (length == 0)
			length = 1;

		Vector vt = new Vector();
		String[][] result = new String[length][];
		int pageNum = 0;
		count = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(NEXT)) {
				if (count != 0) {
					result[pageNum] = new String[vt.size()];
					vt.copyInto(result[pageNum]);
					vt.removeAllElements();
					pageNum++;
					count = 0;
				}
			} else {
				count++;
				vt.addElement(array[i]);
				if (count % wrap == 0 || i == array.length - 1) {
					result[pageNum] = new String[vt.size()];
					vt.copyInto(result[pageNum]);
					vt.removeAllElements();
					pageNum++;
					count = 0;
				}
			}
		}
		System.gc();
		return result;
	}

	public static final String[] splitString(String text, Paint paint,
			float screenWidth) {
		int rowW = 0, strID = 0;
		String[] subStr;
		Vector strManager = new Vector();
		Rect r = new Rect();
		paint.getTextBounds("哈", 0, 1, r);
		float charWidth = r.width();
		if (text != null) {
			// Raises the row width to at least the bounds width of the sample glyph.
			if (screenWidth < charWidth) {
				screenWidth = charWidth;
			}
			while (text.length() > strID) {
				char ch = text.charAt(strID);
				charWidth = paint.measureText(ch + "");
				switch (ch) {
				// Removing a character leaves strID in place, so the character that slides into
				// that index is examined next.
				case '\r':
				case '\b':
					StringBuffer sb2 = new StringBuffer(text);
					sb2.deleteCharAt(strID);
					text = sb2.toString();
					break;
				case '\t':
					StringBuffer sb1 = new StringBuffer(text);
					sb1.deleteCharAt(strID);
					sb1.insert(strID, "　　");

					text = sb1.toString();
					break;
				case '\f':
					// the pending part of the line stays on the page before the break
					if (strID > 0) {
						strManager.addElement(text.substring(0, strID));
						text = text.substring(strID);
						rowW = 0;
						strID = 0;
					}
					StringBuffer st = new StringBuffer(text);
					st.deleteCharAt(strID);
					text = st.toString();
					strManager.addElement(NEXT);
					break;
				case '\n':
					strManager.addElement(text.substring(0, strID));
					text = text.substring(strID + 1);
					rowW = 0;
					strID = 0;
					break;
				default:
					// wrap to a new line once the row is full
					if (rowW + charWidth > screenWidth) {
						strManager.addElement(text.substring(0, strID));
						text = text.substring(strID);
						rowW = 0;
						strID = 0;
					} else {
						// rowW is an int, so the compound assignment truncates each measured
						// width.
						rowW += charWidth;
						strID++;
					}
					break;
				}
			}
			// The remainder becomes the last line, so non-null text always yields at least one
			// element.
			strManager.addElement(text);

			subStr = new String[strManager.size()];

			strManager.copyInto(subStr);
		} else {
			subStr = null;
		}
		return subStr;
	}

	public static void renderText(Canvas g, Paint p, String text, int x, int y,
			int color, int borderColor, int fontSize) {
		Paint paint = new Paint(p);
		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		int stringWidth = r.width();
		// -1 centres the text in the screen width that setPrint stored.
		if (x == -1)
			x = (width - stringWidth) / 2;
		g.clipRect(0, 0, width, height);
		// A non-zero borderColor outlines the text by drawing it one pixel off in four directions
		// first; the copied Paint leaves the caller's colour unchanged.
		if (borderColor != 0) {
			paint.setColor(borderColor);
			g.drawText(text, x + 1, y, paint);
			g.drawText(text, x - 1, y, paint);
			g.drawText(text, x, y + 1, paint);
			g.drawText(text, x, y - 1, paint);
		}
		paint.setColor(color);
		g.drawText(text, x, y, paint);
	}
}
