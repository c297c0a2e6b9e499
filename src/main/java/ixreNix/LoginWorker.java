/*
 * Runs the login and page loading off the event thread. When password.properties exists,
 * doInBackground reads the ID and password from it, builds a login request and an edit-page
 * request, and fills the date, title, body and category widgets from the scraped page. It then
 * writes the scraped Date, Dummy, Rkm and Timestamp values back into the same file; without the
 * file it does nothing. All setters must be called before execute. done re-enables the buttons and
 * reports any exception in an error dialog.
 */
package ixreNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
	* 非同期処理を行うクラス
	* */
public class LoginWorker extends SwingWorker<Void,Void>{
	private MouseClickedTextPane postPane;
	private JTextField yearField;
	private JTextField monthField;
	private JTextField dayField;	
	private JTextField titleField;
	private JButton okButton;
	private JButton sendButton;
	private Properties prop;
	private JComboBox categoryBox;
	//パスワードファイル名
	public static final String fileName = "password.properties";

	/**
		* YearField 設定
		* @param field YearField
		*/
	public void setYearField(JTextField field)
	{
		this.yearField = field;
	}

	/**
		* MonthField 設定
		* @param field MonthField
		*/
	public void setMonthField(JTextField field)
	{
		this.monthField = field;
	}
	/**
		* DayField 設定
		* @param field DayField
		*/
	public void setDayField(JTextField field)
	{
		this.dayField = field;
	}

	/**
		* TitleField 設定
		* @param field TitleField
		*/
	public void setTitleField(JTextField field)
	{
		this.titleField = field;
	}

	/**
		* OK Button 設定
		* @param button OkButton
		*/
	public void setOkButton(JButton button)
	{
		this.okButton = button;
	}

	/**
		* SendButton 設定
		* @param button SendButton
		*/
	public void setSendButton(JButton button)
	{
		this.sendButton = button;
	}

	/**
		* PostPane 設定
		* @param pane PostPane
		*/
	public void setPostPane(MouseClickedTextPane pane)
	{
		this.postPane = pane;
	}

	/**
		* CategoryBox 設定
		* @param box JComboBox
		*/
	public void setCategoryBox(JComboBox box)
	{
		this.categoryBox = box;
	}

	/*
	 * (非 Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected Void doInBackground() throws Exception
	{
			this.prop = new Properties();
			String id = "";

		
			// 存在時だけ実行
			File propfile =new File(fileName);
			// Every property loaded here, ID and password included, is written back to the file at
			// the end together with the scraped values.
			if(propfile.exists()){

			InputStream stream = new FileInputStream(fileName);
			prop.loadFromXML(stream);
			id = prop.getProperty("ID");
			// This instance is not kept; an IOException or URISyntaxException from its constructor
			// ends the worker and done shows the message.
			new HatenaHTTPMethod(
					id,
					prop.getProperty("password")
					);

			stream.close();

			HatenaHTTPMethod hm = new HatenaHTTPMethod(id);
			hm.makeEntityBody();

			//画面の部品はイベントディスパッチスレッドで更新する
			SwingUtilities.invokeAndWait(() -> {
			yearField.setText(hm.getValueYear());
			monthField.setText(hm.getValueMonth());
			dayField.setText(hm.getValueDay());
			titleField.setText(hm.getValueTitle());
			postPane.setText(hm.getTextareaString());
			//カテゴリーがnullでない場合
			if(hm.getCategories() != null)
			{
				//カテゴリを一度すべて削除
				categoryBox.removeAllItems();
				//カテゴリをセット
				categoryBox.setModel(
						new DefaultComboBoxModel(
							hm.getCategories()
							)
						);
			}
			});
			//DAteがNullでない場合
			if(hm.getValueDate() != null){
				prop.setProperty("Date",hm.getValueDate());
			}
			//プロパティに必要なものをセット
			prop.setProperty("Dummy", hm.getValueDummy());
			// Dummy and Rkm are not null-checked. Properties rejects null values, so a page
			// without them throws here and done reports it; Date and Timestamp are optional.
			prop.setProperty("Rkm", hm.getValueRkm());
			if(hm.getValueTimestamp() != null){
				prop.setProperty(
						"Timestamp",
						hm.getValueTimestamp()
						);
										}

			//プロパティの保存
			try{
				OutputStream out = new FileOutputStream(fileName);
				prop.storeToXML(out,"password Properties");
				out.close();
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
			}//存在チェックの閉じ括弧
		return null;
	}
	/*
	 * (非 Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	protected void done()
	{
		// Runs on the event thread once doInBackground ends, even after a failure; the buttons may
		// be unset, but postPane must be set.
		if (this.okButton != null) {
			this.okButton.setEnabled(true);
			this.okButton.setText("OK");
		}
		if (this.sendButton != null) {
			this.sendButton.setEnabled(true);
			this.sendButton.setText("send");
		}
			this.postPane.setEditable(true);

		//ログインの失敗を知らせる
		try {
			get();
		} catch (InterruptedException | ExecutionException e) {
			// get() rethrows a background failure as an ExecutionException, whose message includes
			// the cause's class and message.
			JOptionPane.showMessageDialog(postPane, e.getMessage(), "login", JOptionPane.ERROR_MESSAGE);
		}
	}

}
