/*
 * Saves an ID, a password and a notagain value as an XML properties file named password.properties
 * in the working directory, with file permissions limited to the owner. Callers set the three
 * values through the setters, then call makeProperties.
 */
package ixreNix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class PassWordProperties {
	public void setID(String id) {
		this.id = id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNotAgain(String notAgain) {
		this.notAgain = notAgain;
	}

	private String id = "";
	private String password = "";
	private String notAgain;

	public void makeProperties() {

		String fileName = "password.properties"; // ファイル名

		// プロパティのインスタンスを作成
		Properties prop = new Properties();

		prop.setProperty("ID", id); // プロパティのセット
		prop.setProperty("password", password); // プロパティのセット
		prop.setProperty("notagain", notAgain); // プロパティのセット

		OutputStream os;
		try {
			os = new FileOutputStream(fileName); // ファイルに書き込み
			// Opening the stream has already created the file, so these calls act before any
			// content is written: read and write are first cleared for everyone, then granted back
			// to the owner only.
			File file = new File(fileName); // 書き込む前に本人だけが読み書きできるようにする
			file.setReadable(false, false);
			file.setWritable(false, false);
			file.setReadable(true, true);
			file.setWritable(true, true);
			prop.storeToXML(os, "HDWriter Properties"); // プロパティの書き出し
			os.close(); // OutputStreamをクローズ
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
