/*
 * Wraps a span of a styled document between two strings. insert puts beforeString at
 * selectionStart and afterString just past selectionEnd, both with attr. For example, a selection
 * from 5 to 9 with a three-character beforeString gets it at 5 and afterString at 12. doc and attr
 * must be set first; a bad offset prints a stack trace and can leave only the first string
 * inserted.
 */
package ixreNix;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;

public class InsertString {
	private DefaultStyledDocument doc;
	private int selectionStart;
	private int selectionEnd;
	private MutableAttributeSet attr;
	private String beforeString;
	private String afterString;

	public InsertString(){
		selectionEnd = 0;
		beforeString = "";
		afterString = "";
	}

	public void setBeforeString(String s)
	{
		beforeString = s;
	}
	public void setAfterString(String s)
	{
		afterString = s;
	}
	public void setPostPane(MouseClickedTextPane p)
	{

	}
	public void setAttr(MutableAttributeSet attributes)
	{
		this.attr = attributes;
	}
	public void setDoc(DefaultStyledDocument document)
	{
		this.doc = document;
	}
	public void setSelectionStart(int start)
	{
		this.selectionStart = start;
	}
	public void setSelectionEnd(int end)
	{
		this.selectionEnd = end;

	}
	public void insert()
	{
		try{
			this.doc.insertString(selectionStart, beforeString, attr);
			// 先頭への挿入で後ろがずれた分を加算する
			this.doc.insertString(selectionEnd+beforeString.length(),afterString,attr);
		}catch(BadLocationException e){
			e.printStackTrace();
		}

	}
}
