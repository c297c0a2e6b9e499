/*
 * A small Swing window where the user picks a font family, style and size from three combo boxes.
 * Each pick is applied at once to every character of a shared styled document, and the save button
 * writes the three selections to an XML properties file. setDoc and setPostPane must be called
 * before the user touches a box, because every box event writes to the document and then focuses
 * the pane. The constructor builds, lays out and shows the window itself.
 */
package ixreNix;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontFrame extends JFrame implements ActionListener{
	private static final long serialVersionUID = 1L;
	private JComboBox nameBox;
	private JButton saveButton;
	private JComboBox sizeBox;
	private JComboBox styleBox;

	private DefaultStyledDocument doc;
	private JTextPane postPane;

	public void setDoc(DefaultStyledDocument document)
	{
		this.doc = document;
	}
	public void setPostPane(JTextPane pane)
	{
		postPane = pane;
	}

	/**
	 * Selects the index before attaching the listener, so building the boxes in the constructor
	 * fires no event while doc and postPane are still null; later events reach actionPerformed
	 * tagged with s.
	 */
	private JComboBox makeComboBox(ComboBoxModel aModel,String s,int anIndex)
	{
		JComboBox c = new JComboBox();
		c.setModel(aModel);
		c.setSelectedIndex(anIndex);
		c.addActionListener(this);
		c.setActionCommand(s);
		return c;
	}
	private JButton makeButton(String text)
	{
		JButton button = new JButton();
		button.addActionListener(this);
		button.setText(text);
		button.setActionCommand(text);
		return button;
	}


	public FontFrame(){
		super("font");
		// Set before any component is created so the boxes and button use it; if the Nimbus class
		// cannot be loaded or used, the exception is swallowed and the current look and feel
		// stays.
		try {
        UIManager.setLookAndFeel(
            
            "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
    } 
    catch (UnsupportedLookAndFeelException e) {
				}
    catch (ClassNotFoundException e) {
				}
    catch (InstantiationException e) {
				}
    catch (IllegalAccessException e) {
				}

		// FontFrame
		this.setPreferredSize(new Dimension(360,100));
		this.setLocation(300, 300);
		// Closing only hides the window and keeps its selections; the save path disposes it
		// instead.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);


		//Setup Component
		SystemFonts sf = new SystemFonts();
		FontStyle fst = new FontStyle();
		FontSize fsi = new FontSize();



		this.nameBox = makeComboBox(new DefaultComboBoxModel(sf.getFontsName()),"name",0);
		this.styleBox = makeComboBox(new DefaultComboBoxModel(fst.getFontStyleNames()),"style",0);
		// sizeBox starts at index 12, the thirteenth entry, so its list needs at least thirteen
		// entries or setSelectedIndex throws.
		this.sizeBox = makeComboBox(new DefaultComboBoxModel(fsi.getFontsize()),"size",12);

		this.saveButton = makeButton("save");
		// Horizontally the three boxes share one row, with nameBox stretching from 0 to any width
		// (preferred 299), styleBox fixed at 87 and sizeBox at its preferred width, and save
		// right-aligned beneath; vertically the boxes share a baseline and a trailing gap takes
		// extra height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(nameBox, 0, 299, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(styleBox, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(sizeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(saveButton, GroupLayout.Alignment.TRAILING))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(sizeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(styleBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(nameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(saveButton)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// pack sizes the frame to the 360 by 100 preferred size set above.
		this.pack();
		this.setVisible(true);
	}
	//==================================================
	// Listener
	//==================================================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A fresh empty set per event, so each event carries only the attribute it changes.
		MutableAttributeSet attr = new SimpleAttributeSet();

		if(e.getActionCommand().equals("name")) {
			String fontName = this.nameBox.getSelectedItem().toString();
			StyleConstants.setFontFamily(attr,fontName);
			this.setAttributeSet(attr);
			// Gives focus back to the post pane so typing can continue.
			this.postPane.requestFocusInWindow();
		} else if(e.getActionCommand().equals("style")) {
			// Index 0 clears bold and italic, 1 adds bold and 2 adds italic. Because
			// setAttributeSet merges, picking 2 after 1 leaves the text both bold and italic until
			// 0 is picked; any other index sends an empty set that changes nothing.
			if(styleBox.getSelectedIndex() ==0) {
				StyleConstants.setBold(attr,false);
				StyleConstants.setItalic(attr,false);
			} else if(styleBox.getSelectedIndex() ==1) {
				StyleConstants.setBold(attr, true);
			}
			else if(styleBox.getSelectedIndex() ==2) {
				StyleConstants.setItalic(attr, true);
			}

			this.setAttributeSet(attr);
			this.postPane.requestFocusInWindow();

		} else if(e.getActionCommand().equals("size")) {
			StyleConstants.setFontSize(attr,this.sizeBox.getSelectedIndex());
			System.out.println(styleBox.getSelectedIndex());
			this.setAttributeSet(attr);
			this.postPane.requestFocusInWindow();

		} 
		else if(e.getActionCommand().equals("save")) {
			// A relative name, so the file lands in the working directory, holding keys name,
			// style and size as the toString of each selected item.
			String fileName = "HDWfont.properties";
			Properties prop = new Properties();
			prop.setProperty("name",	this.nameBox.getSelectedItem().toString());
			prop.setProperty("style",this.styleBox.getSelectedItem().toString());
			prop.setProperty("size",this.sizeBox.getSelectedItem().toString());

			//プロパティの保存
			try{
				OutputStream stream = new FileOutputStream(fileName);
				prop.storeToXML(stream,"HDWfont Properties");
				stream.close();
			} catch(FileNotFoundException ex) {
				ex.printStackTrace();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			// Reached even when writing failed, so the window closes either way.
			this.setVisible(false);
			this.dispose();
		}
	}
	//==================================================
	// Method
	//==================================================
	protected void setAttributeSet(AttributeSet attr)
	{
		// Offsets 0 to getLength cover every character, e.g. 0 to 40 for a 40-character text;
		// false merges attr into each run's existing attributes, so a family change keeps bold
		// already set.
		this.doc.setCharacterAttributes(0,doc.getLength(),attr,false);
	}


}
