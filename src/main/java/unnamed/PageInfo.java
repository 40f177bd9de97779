/*
 * Holds a text with its item size, margins, line and character counts, and start index.
 */
package unnamed;

public final class PageInfo {
  public String text;
  public int itemWidth;
  public int itemHeight;
  public int marginX;
  public int marginY;
  public int lineCount;
  public int charCount;
  public int startIndex = 0;
} // end PageInfo
