/*
 * Captures all fonts of the local graphics environment per instance and keeps their names in a
 * parallel array.
 */
package ixreNix;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * インストールされたフォントを保持するオブジェクト.
 *
 */
public class SystemFonts {
	Font[] physicalFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
	String[] physicalFontsName = new String[physicalFonts.length];
	int[] style;
	public SystemFonts(){
		// Field initializers run first, so both arrays already exist here; name i always matches
		// font i.
		for(int i=0;i<physicalFonts.length;i++){
			physicalFontsName[i] = physicalFonts[i].getName();
		}
	}

	public Font[] getFonts(){
		return physicalFonts;
	}

	public String[] getFontsName(){
		return physicalFontsName;
	}

}
