/*
 * Builds the strings "0" through "99" once, so index i holds size i.
 */
package ixreNix;

public class FontSize{
	String fontsize[] = new String[100];

	public FontSize(){
		for(int i=0; i<100; i++){
			fontsize[i]=Integer.toString(i);
		}
	}

	public String[] getFontsize(){
	return fontsize;
	}
}
