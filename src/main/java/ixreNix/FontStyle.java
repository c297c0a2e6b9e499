/*
 * Keeps Font's plain, bold and italic constants beside their display names in two parallel arrays,
 * indexed alike.
 */
package ixreNix;

import java.awt.Font;

public class FontStyle{
	int fontStyles[] = new int[3];
	String fontStyleNames[];

	public FontStyle(){
		fontStyles[0] = Font.PLAIN;
		fontStyles[1] = Font.BOLD;
		fontStyles[2] = Font.ITALIC;

		fontStyleNames = new String[3];
		fontStyleNames[0] = "PLAIN";
		fontStyleNames[1] = "BOLD";
		fontStyleNames[2] = "ITALIC";
	}

	public String[] getFontStyleNames() {
		return fontStyleNames;
	}

	/**
	 * Returns the stored array itself, so caller changes alter this object.
	 */
	public int[] getFontStyleNumbers() {
		return fontStyles;
	}
}
