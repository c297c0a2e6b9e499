package ixreNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * GETメソッドとPOSTメソッドを行うクラス
  * Cookieはデフォルトの CookieHandler (SwingGUIのCookieManager) が引き継ぐ
  * */
public class HTTPMethod {

	//リクエスト先のURI
	private String URIString;
	//POSTで送るエンティティボディ
	private String postString;
	//文字コード
	private String charsetName;
	//最後のGETで読んだページ
	private String returnGETString;

	//各 set
	public void setURIString(String s)
	{
		this.URIString = s;
	}
	public void setPostString(String s)
	{
		this.postString = s;
	}
	public void setCharsetName(String s)
	{
		this.charsetName = s;
	}
	//get
	public String getReturnGETString()
	{
		return this.returnGETString;
	}

	/**
	  * コンストラクタ
	  * */
	public HTTPMethod(){
		URIString = null;
		postString = null;
		charsetName = null;
		// Starts empty, so getReturnGETString gives "" rather than null before any GET.
		returnGETString = "";
	}
	/**
	  * コンストラクタ
	  * POSTメソッドを実行する
	  * @param uri URI
	  * @param postString エンティティボディ
	  * @param charsetName 文字コード
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public HTTPMethod(String uri, String postString, String charsetName) throws IOException,URISyntaxException{
		// Runs the request at once; its IOException or URISyntaxException leaves the constructor.
		this();
		setURIString(uri);
		setPostString(postString);
		setCharsetName(charsetName);
		POST();
	}
	/**
	  * コンストラクタ
	  * GETメソッドを実行し、ページを保持する
	  * @param uri URI
	  * @param charsetName 文字コード
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public HTTPMethod(String uri, String charsetName) throws IOException,URISyntaxException{
		this();
		setURIString(uri);
		setCharsetName(charsetName);
		GET();
	}
	/**
	  * GETメソッド
	  * 読んだページは getReturnGETString で取得する
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public void GET() throws IOException,URISyntaxException
	{
		// A malformed URIString throws URISyntaxException here, before any connection is made.
		HttpURLConnection connection = (HttpURLConnection) new URI(URIString).toURL().openConnection();
		connection.setRequestMethod("GET");
		// For a status of 400 or above, getInputStream throws IOException, whose message holds the
		// code, such as 403.
		InputStream in = connection.getInputStream();
		// The whole body is decoded with charsetName; an unknown name throws
		// UnsupportedEncodingException, which is an IOException.
		this.returnGETString = new String(in.readAllBytes(), charsetName);
		in.close();
	}
	/**
	  * POSTメソッド
	  * エンティティボディをフォームとして文字コードで送る
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public void POST() throws IOException,URISyntaxException
	{
		HttpURLConnection connection = (HttpURLConnection) new URI(URIString).toURL().openConnection();
		connection.setRequestMethod("POST");
		// This must be set before getOutputStream, which otherwise throws ProtocolException.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charsetName);
		OutputStream out = connection.getOutputStream();
		// The body goes out as is, encoded in the same charset the header names. Values must
		// already be form-encoded by the caller.
		out.write(postString.getBytes(charsetName));
		out.close();
		InputStream in = connection.getInputStream();
		// Asking for the response is what raises an error status as IOException; the body itself
		// is read through and dropped.
		in.readAllBytes();
		in.close();
	}
	/**
	  * HTML内のinputタグをすべて取得する
	  * @param html HTML文字列
	  * @return LinkedBlockingDeque<String> inputタグ (出てきた順)
	  * */
	public LinkedBlockingDeque<String> getInputString(String html)
	{
		LinkedBlockingDeque<String> inputs = new LinkedBlockingDeque<String>();
		// Each match ends at the first '>', so a '>' inside an attribute value cuts the tag short.
		// The match is case sensitive, so "<INPUT" is not found.
		Matcher inputMatcher = Pattern.compile("<input[^>]*>").matcher(html);
		while (inputMatcher.find()) {
			inputs.add(inputMatcher.group());
		}
		return inputs;
	}
	/**
	  * エンティティボディの name=value を作成する
	  * @param name 名前
	  * @param value 値
	  * @return String
	  * */
	public String makeNameAndValue(String name, String value)
	{
		// Nothing is encoded: ("a", "b c") gives "a=b c".
		return name + "=" + value;
	}
}
