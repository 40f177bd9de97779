/*
 * Collects static helpers for random numbers, string splitting and wrapping, image and resource
 * loading, overlap and distance tests, and outlined text drawing. The text helpers size lines with
 * GameConfig.charWidth and lineHeight. splitTextLines leaves its result in the static lines and
 * lineCount fields, while drawWrappedText uses the static drawLineIndex as a row cursor and resets
 * it to 0 once the rows are built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	public static Random random;
	public static String[] lines;
	private static int lineIndex = -1;
	public static int lineCount = 0;
	private static int drawLineIndex = 0;

	static {
		random = new Random();
		lines = null;
		lineIndex = -1;
		lineCount = 0;
		drawLineIndex = 0;
	}

	/** Per enemy type: |dx| radii for sight, attack and close range. Placeholder values (no source). */
	public static final int[][] RANGE_RADII = {{160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20},
			{160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20}, {160, 40, 20}};
	/** Per enemy type: walk step; positive walks toward the player (Enemy turns to dir 3 with the player on its left, and facingDirs[3] is -1). Placeholder values (no source). */
	public static final int[] WALK_SPEEDS = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

	/**
	 * 随机数函数
	 */
	public static int nextPositiveInt() {
		// The unsigned shift clears the sign bit, so the result lies in 0 to Integer.MAX_VALUE.
		return random.nextInt() >>> 1;
	}
	public static int nextInt(int max) {
		// Returns a value from 0 to max - 1; a max of zero throws ArithmeticException.
		return (random.nextInt() >>> 1) % max;
	}
	public static int randomRange(int min, int max) {
		// Both bounds are inclusive: randomRange(3, 5) takes a value modulo 3 and adds 3, giving
		// 3, 4 or 5.
		return nextPositiveInt() % ((max - min) + 1) + min;
	}

	/**
	 * 字符串分割
	 */
	public static String[] split(String text, String separator) {
		int i = 0;
		Vector vector = new Vector();
		int l = 0;
		// Each separator found ends a piece that starts at l, the index just after the previous
		// separator. For example, split("a,b,c", ",") yields "a", "b" and "c", and a string
		// without the separator yields itself alone.
		for (i = text.indexOf(separator); i < text.length() && i != -1; i = text.indexOf(separator, i + separator.length())) {
			vector.addElement(text.substring(l, i));
			l = i + separator.length();
		}
		vector.addElement(text.substring(l));
		String[] s2 = new String[vector.size()];
		for (int j = 0; j < vector.size(); j++) s2[j] = (String) vector.elementAt(j);
		return s2;
	}

	/**
	 * 文字换行
	 */
	public static String[] wrapText(Font font, String text, int maxWidth) {
		Vector vector = new Vector();
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Measures the current line plus the next character. When that exceeds the maxWidth, the
			// finished line is stored and the character starts a new one. The last line is always
			// added, so empty text returns one empty string.
			if (font.stringWidth(new StringBuffer().append(stringbuffer.toString()).append(text.charAt(i)).toString()) > maxWidth) {
				vector.addElement(stringbuffer.toString());
				stringbuffer.delete(0, stringbuffer.toString().length());
				stringbuffer.append(c);
			} else {
				stringbuffer.append(c);
			}
		}
		vector.addElement(stringbuffer.toString());
		String[] as = new String[vector.size()];
		vector.copyInto(as);
		return as;
	}

	/**
	 * 图片加载
	 */
	public static Image loadImage(String s) {
		// With Settings.usePng set, names lacking ".png" get it appended and take the
		// Image.createImage path. Any other name goes to PngImageLoader.
		if (Settings.usePng && !s.endsWith(".png")) {
			s = new StringBuffer().append(s).append(".png").toString();
		}
		if (!s.endsWith(".png")) {
			return PngImageLoader.loadImage(s);
		} else {
			try {
				return Image.createImage(s);
			} catch (IOException ioexception) {
				if (Settings.debugEnabled) {
					System.out.println(new StringBuffer().append("error loading[png] ").append(s).toString());
				}
			}
			return null;
		}
	}
	public static Image loadImage(String s, int i) {
		if (Settings.usePng) {
			return loadImage(s);
		}
		if (s.endsWith(".png")) {
			// Cuts the name at the first ".png" before handing it to PngImageLoader.
			s = s.substring(0, s.indexOf(".png"));
		}
		return PngImageLoader.loadIndexedImage(s, i);
	}

	/**
	 * 获取资源
	 */

	public static DataInputStream openResource(String s) {
		// The name is looked up from TextRenderer.class, so the leading "/" resolves from the root. A
		// missing resource leaves a null stream inside the wrapper, and the first read throws,
		// which the callers' catch blocks absorb.
		return new DataInputStream(TextRenderer.class.getResourceAsStream(s));
	}

	/**
	 * 关系判定函数
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Compares the distance between the centres with half of the summed sizes on each axis, so
		// touching edges count as overlap. For example, x 0 width 10 and x 10 width 10 give
		// centres 5 and 15, and dx 10 <= 10 returns true.
		int dx = Math.abs((x1 + (w1 >> 1)) - (x2 + (w2 >> 1)));
		int dy = Math.abs((y1 + (h1 >> 1)) - (y2 + (h2 >> 1)));
		if (dx <= (w1 + w2 >> 1) && dy <= (h1 + h2 >> 1)) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean chance(int a, int b) {
		if (randomRange(0, 100) < 1) {
			return true;
		} else {
			return false;
		}
	}
	public static final long integerSqrt(long n) {
		long l1 = 0L;
		// Computes the binary root digit by digit and returns the floor of the square root of a
		// non-negative n; for example, 10 gives 3 and 16 gives 4.
		for (long l = 0x4000000000000000L; l > 0L; l >>= 2) {
			if (n >= l1 + l) {
				n -= l1 + l;
				l1 = (l1 >> 1) + l;
			} else {
				l1 >>= 1;
			}
		}
		return l1;
	}
	public static boolean randomBoolean() {
		// Java's remainder keeps the sign, so odd negative values give -1; any even value returns
		// true.
		if (random.nextInt() % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * X误差范围判定
	 */
	public static boolean inRange(int a, int b, int c, int d, int x1, int x2) {
		if (Math.abs(a - c) <= x1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算两点之间的距离的平方。
	 */
	public static final int squaredDistance(int dx, int dy, int ox, int oy) {
		dx = Math.abs(dx - ox);
		dy = Math.abs(dy - oy);
		// For example, (3, 4) against (0, 0) gives 25. Differences beyond about 46340 overflow
		// int.
		return dx * dx + dy * dy;
	}

	public static int indexOfByte(byte byte1, byte abyte0[]) {
		for (int i = 0; i < abyte0.length; i++) {
			if (byte1 == abyte0[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 拆分行
	 */
	public static void splitTextLines(String text, int width) {
		lines = null;
		char c[] = new char[1];
		// k is the number of characters per line, each counted as charWidth plus 2 pixels.
		// lineCount rounds the division up: width 100 with charWidth 12 gives k 7, and 20
		// characters make 3 lines. A k of zero throws ArithmeticException.
		int k = width / (GameConfig.charWidth + 2);
		if (text.length() % k == 0) {
			lineCount = text.length() / k;
		} else {
			lineCount = text.length() / k + 1;
		}
		lines = new String[lineCount];
		lineIndex = 0;
		lines[lineIndex] = "";
		for (int j1 = 0; j1 < text.length(); j1++) {
			c[0] = text.charAt(j1);
			String s1 = new String(c);
			lines[lineIndex] = new StringBuffer().append(lines[lineIndex]).append(s1).toString();
			if (j1 + 1 == k * (lineIndex + 1) && j1 + 1 < text.length()) {
				lineIndex++;
				lines[lineIndex] = "";
			}
		}

	}

	/**
	 * 以逐行形式显示文本
	 */

	public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int outlineColor, int textColor,
									   int anchor) {
		String as[] = null;
		int i2 = 0;
		// Rows hold k2 characters with no spacing. Width 60 and charWidth 12 give 5 per row, so 12
		// characters make rows of 5, 5 and 2.
		int k2 = width / (GameConfig.charWidth);
		if (text.length() % k2 == 0) {
			i2 = text.length() / k2;
		} else {
			i2 = text.length() / k2 + 1;
		}
		width = k2;
		char ac[] = new char[1];
		as = new String[i2];
		for (int i3 = 0; i3 < text.length(); i3++) {
			if (width <= i3 % k2) {
				continue;
			}
			ac[0] = text.charAt(i3);
			String s1 = new String(ac);
			if (i3 % k2 == 0) {
				as[drawLineIndex] = s1;
			} else {
				as[drawLineIndex] = new StringBuffer().append(as[drawLineIndex]).append(s1).toString();
			}
			if (width - 1 == i3 % k2) {
				// drawLineIndex advances after the last character of each row. It is reset to 0
				// below so that the next call starts at row 0.
				drawLineIndex++;
			}
		}

		drawLineIndex = 0;
		for (int i4 = 0; i4 < as.length; i4++) {
			// Each row is drawn lineHeight lower than the last, plus 2.
			drawOutlinedString(g, as[i4], x, y + i4 * GameConfig.lineHeight + 2, outlineColor, textColor, anchor);
		}
	}
	/**
	 * 描边文字：边框色与文字色不同时先绘制八方向描边
	 */
	public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
		// When both colours are equal, the eight one-pixel offset copies are skipped.
		if (outlineColor != textColor) {
			g.setColor(outlineColor);
			g.drawString(text, x + 1, y + 1, anchor);
			g.drawString(text, x + 1, y - 1, anchor);
			g.drawString(text, x - 1, y + 1, anchor);
			g.drawString(text, x - 1, y - 1, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
		// The colour is always left at 0 afterwards, so callers must set their own colour again.
		g.setColor(0);
	}

	/**
	 * 当前时间，格式为 月-日 时:分:秒
	 */
	public static String getTimestamp()
	{
		Calendar c = Calendar.getInstance();
		String s = "";
		// Calendar.MONTH counts from 0, hence the +1. Month and day are not zero-padded, while
		// hour, minute and second are, for example "3-7 09:05:30".
		s = (new StringBuffer().append(s).append(c.get(Calendar.MONTH) + 1).append("-").append(c.get(Calendar.DAY_OF_MONTH)).append(" ")).toString();
		if(c.get(Calendar.HOUR_OF_DAY) > 9)
			s = (new StringBuffer().append(s).append(c.get(Calendar.HOUR_OF_DAY)).append(":")).toString();
		else
			s = (new StringBuffer().append(s).append("0").append(c.get(Calendar.HOUR_OF_DAY)).append(":")).toString();
		if(c.get(Calendar.MINUTE) > 9)
			s = (new StringBuffer().append(s).append(c.get(Calendar.MINUTE)).append(":")).toString();
		else
			s = (new StringBuffer().append(s).append("0").append(c.get(Calendar.MINUTE)).append(":")).toString();
		if(c.get(Calendar.SECOND) > 9)
			s = (new StringBuffer().append(s).append(c.get(Calendar.SECOND))).toString();
		else
			s = (new StringBuffer().append(s).append("0").append(c.get(Calendar.SECOND))).toString();
		return s;
	}
}
