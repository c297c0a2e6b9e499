/*
 * Shows a color chooser and, when OK is pressed, wraps the editor's current selection in a span
 * whose inline style sets that color, then hides and disposes itself. The frame becomes visible as
 * soon as it is constructed, so the caller passes in the editor pane, document and attribute set
 * through the setters afterwards. All three must be set before OK is pressed, because the action
 * handler reads them. The wrapping is delegated to InsertString, using the selection bounds read
 * at the moment OK is pressed.
 */
package ixreNix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;

/**
 * 選択した文字に色をつけるフレーム.
 */
public class ColorFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JColorChooser colorChooser;
	private JButton okButton;

	private MouseClickedTextPane postPane;
	private MutableAttributeSet attr;
	private DefaultStyledDocument doc;

	public void setPostPane(MouseClickedTextPane postPane) {
		this.postPane = postPane;
	}

	public void setAttr(MutableAttributeSet attr) {
		this.attr = attr;
	}

	public void setDoc(DefaultStyledDocument doc) {
		this.doc = doc;
	}

	private JButton makeButton(String name) {
		JButton button = new JButton();
		button.setText(name);
		// The action command is the button's label, which is the string actionPerformed matches.
		button.addActionListener(this);
		button.setActionCommand(name);
		return button;
	}

	public ColorFrame() {
		super("color");
		try {
			// If the Nimbus class cannot be loaded or set, the exception is swallowed and the
			// frame keeps the current look and feel.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException
				| InstantiationException | IllegalAccessException ex) {
		}
		this.setPreferredSize(new Dimension(700, 440));
		this.setLocation(300, 300);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		colorChooser = new JColorChooser();
		okButton = makeButton("OK");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(colorChooser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(okButton))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(colorChooser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(okButton)
				.addContainerGap())
		);
		pack();
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			Color c = colorChooser.getColor();
			InsertString is = new InsertString();
			is.setDoc(doc);
			// Masking with 0xffffff drops the alpha byte, and %06x pads to six hex digits. For
			// example, Color(0x12, 0xab, 0x05) has getRGB 0xff12ab05, which masks to 0x12ab05 and
			// gives #12ab05, while pure blue gives #0000ff rather than #ff.
			is.setBeforeString(String.format("<span style=\"color:#%06x;\">", c.getRGB() & 0xffffff));
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("</span>");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
			this.setVisible(false);
			this.dispose();
		}
	}
}
