/*
 * Asks for a URL in one text field and, when OK is pressed, wraps the editor's current selection
 * in square-bracket link markup built from that URL, then hides and disposes itself. The frame is
 * constructed visible, so the editor pane, document and attribute set arrive through the setters
 * afterwards and must be in place before OK is pressed. The wrapping is delegated to InsertString,
 * using the selection bounds as they stand when OK is pressed.
 */
package ixreNix;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;

/**
 * 選択した文字をリンクにするフレーム.
 */
public class LinkFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextField urlField;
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

	public LinkFrame() {
		super("link");
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException
				| InstantiationException | IllegalAccessException ex) {
		}
		this.setPreferredSize(new Dimension(400, 80));
		this.setLocation(300, 300);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		urlField = new JTextField();
		okButton = new JButton();
		okButton.setText("OK");
		okButton.addActionListener(this);
		okButton.setActionCommand("OK");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(urlField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(okButton)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(okButton))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		pack();
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			InsertString is = new InsertString();
			is.setDoc(doc);
			is.setBeforeString("[" + urlField.getText() + ":title=");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("]");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
			this.setVisible(false);
			this.dispose();
		}
	}
}
