/*
 * Drives a diary site's login and edit form through the HTTP helper it extends. POSTHatenaLogin,
 * GETEdit and submit each set the URL, charset and, for POSTs, the form body on the superclass
 * before sending. makeEntityBody, getTextareaString and getCategories all parse the response text
 * from getReturnGETString, so the edit page must be fetched before they are used. makeEntityBody
 * fills the value fields, setBodyString supplies the new text, and submit posts both back. Login
 * uses UTF-8, while the edit page and the posted body use EUC-JP.
 */
package ixreNix;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * HTTPMethodクラスを継承し、はてなダイアリーへの投稿に必要な値を持つクラス
  * */
public class HatenaHTTPMethod extends HTTPMethod {

	//はてなログインURL
	public static final String LOGIN_URL = "https://www.hatena.ne.jp/login";
	//はてなダイアリーURL
	public static final String HATENA_DIARY_URL = "http://d.hatena.ne.jp/";
	//はてなログインで使用する文字コード:UTF-8
	public static final String DEFAULT_LOGIN_CHARSET = "UTF-8";
	//はてなダイアリーエディット画面で使用する文字コード:EUC-JP
	public static final String DEFAULT_EDIT_CHARSET = "EUC-JP";

	//以下はてな編集画面のinputタグのname属性
	//1番目
	public static final String DUMMY = "dummy";
	//2番目
	public static final String RKM = "rkm";
	//3番目
	public static final String TIMESTAMP = "timestamp";
	//4番目
	public static final String DATE = "date";

	//編集画面の[年]を持つテキストフィールド
	public static final String YEAR = "year";
	//編集画面の[月]を持つテキストフィールド
	public static final String MONTH = "month";
	//編集画面の[日]を持つテキストフィールド
	public static final String DAY = "day";
	//編集画面の[タイトル]を持つテキストフィールド
	public static final String TITLE = "title";
	//編集画面の[本文]を持つテキストフィールド
	public static final String BODY = "body";

	//以下各変数が持つ値
	//id
	private String id;
	//パスワード
	private String password;
	//HatenaEditor本文
	private String bodyString;

	/**
	 * Form values scraped by makeEntityBody. Each stays null when its input is absent or has an
	 * empty value, and submit sends them back unchanged.
	 */
	private String valueDummy;
	private String valueRkm;
	private String valueTimestamp;
	private String valueDate;
	private String valueYear;
	private String valueMonth;
	private String valueDay;
	private String valueTitle;

	//各 set
	public void setBodyString(String s)
	{
		this.bodyString = s;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public void setValueDummy(String s)
	{
		this.valueDummy = s;
	}
	public void setValueRkm(String s)
	{
		this.valueRkm = s;
	}
	public void setValueTimestamp(String s)
	{
		this.valueTimestamp = s;
	}
	public void setValueDate(String s)
	{
		this.valueDate = s;
	}
	public void setValueYear(String s)
	{
		this.valueYear = s;
	}
	public void setValueMonth(String s)
	{
		this.valueMonth = s;
	}
	public void setValueDay(String s)
	{
		this.valueDay = s;
	}
	public void setValueTitle(String s)
	{
		this.valueTitle = s;
	}
	//各 get
	public String getValueDummy()
	{
		return this.valueDummy;
	}
	public String getValueRkm()
	{
		return this.valueRkm;
	}
	public String getValueTimestamp()
	{
		return this.valueTimestamp;
	}
	public String getValueDate()
	{
		return this.valueDate;
	}
	public String getValueYear()
	{
		return this.valueYear;
	}
	public String getValueMonth()
	{
		return this.valueMonth;
	}
	public String getValueDay()
	{
		return this.valueDay;
	}
	public String getValueTitle()
	{
		return this.valueTitle;
	}

	/**
	  * 本文部のテキストを取得する
	  * @return String
	  * */
	public String getTextareaString() {
		// The text area content is taken raw from the fetched page and then unescaped, so the
		// caller gets plain text instead of HTML entities.
		return ltgtquotConvert(getTextareaString(super.getReturnGETString()));
	}

	/**
	  * コンストラクタ
	  * */
	public HatenaHTTPMethod(){
		//下記変数をnullに初期化
		id = null;
		password = null;
		valueYear = null;
		valueMonth = null;
		valueDay = null;
		valueTitle = null;
		valueDate = null;
	}
	/**
	  * コンストラクタ
	  * @param id ログインID
	  * @param password　パスワード
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public HatenaHTTPMethod(String id,String password) throws IOException,URISyntaxException{
		// Hands the superclass the login URL and a body with ID and password URL-encoded in UTF-8,
		// the same body POSTHatenaLogin builds.
		super(LOGIN_URL, 
				"name="+URLEncoder.encode(id, DEFAULT_LOGIN_CHARSET)+"&password="+URLEncoder.encode(password, DEFAULT_LOGIN_CHARSET),
				DEFAULT_LOGIN_CHARSET);
		this.id = id;
		this.password = password;
	}
	/**
	  * コンストラクタ
	  * 編集画面をGETメソッド実行用
	  * @param id ブログタイトル (http://d.hatena.ne.jp/id/ :この部分のid)
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public HatenaHTTPMethod(String id) throws IOException,URISyntaxException{
		// The edit URL is the diary base plus the ID plus "/edit"; no form body is passed.
		super(HATENA_DIARY_URL+id+"/edit",
			  DEFAULT_EDIT_CHARSET);
		this.id = id;
	}
	/**
	  * ログイン
	  * POSTメソッドを行う。
	  * @exception IOException
	  * @exception URISyntaxException 
	  * */
	public void POSTHatenaLogin() throws IOException,URISyntaxException
	{
		//URLを設定
		super.setURIString(LOGIN_URL);
		//POST文字列をセット
		String POSTstring = "name="+URLEncoder.encode(id, DEFAULT_LOGIN_CHARSET)+"&password="+URLEncoder.encode(password, DEFAULT_LOGIN_CHARSET);
		// id and password must both be non-null here, set by the two-argument constructor or by
		// the setters, since they were just URL-encoded.
		super.setPostString(POSTstring);
		//文字コードをセット
		super.setCharsetName(DEFAULT_LOGIN_CHARSET);
		//POSTメソッド実行
		super.POST();
	}
	/**
	  * 編集画面の情報を取得
	  * GETメソッドを行う。
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public void GETEdit() throws IOException,URISyntaxException
	{
		//URLを設定
		super.setURIString(HATENA_DIARY_URL+id+"/edit");
		//文字コードをセット
		super.setCharsetName(DEFAULT_EDIT_CHARSET);
		//GETメソッド実行
		super.GET();
	}
	/**
	  * はてなダイアリーに投稿する
	  * @exception IOException
	  * @exception URISyntaxException
	  * */
	public void submit() throws IOException,URISyntaxException
	{
		//URLを設定
		super.setURIString(HATENA_DIARY_URL+id+"/edit");
		//文字コードをセット
		super.setCharsetName(DEFAULT_EDIT_CHARSET);
		//POST文字列をセット
		super.setPostString(
				getPostString(this.bodyString, 
							  this.valueDummy, 
							  this.valueRkm, 
							  this.valueTimestamp, 
							  this.valueDate, 
							  this.valueYear, 
							  this.valueMonth, 
							  this.valueDay, 
							  this.valueTitle)
				);
		//POSTメソッド実行
		super.POST();
	}
	/**
	  * HTML内にあるカテゴリー配列文字列を作成する
	  * @param html HTML文字列
	  * @return String[] カテゴリー配列文字列
	  * */
	private String[] makeCategoriesString(String html)
	{
		// The loop keeps only the last match. The group runs greedily to the last "];" on that
		// line, and the unescaped dots match any character. For example, 'diary','code' becomes
		// diary,code once the quotes are removed, then {"diary","code"}. With no match, split
		// returns one empty string, not null.
		String str="";
		//カテゴリー配列文字列を取得する正規表現
		String categoriesRegex = 
		"Hatena.Diary.Categories = \\[(.*)\\]\\;";
		//正規表現コンパイル
		Pattern p = Pattern.compile(categoriesRegex);
		//マッチャを生成
		Matcher categoriesMatcher = p.matcher(html);
		//上記の正規表現に一致した文字を取得する
		while(categoriesMatcher.find()) {
			str = categoriesMatcher.group(1);
		}

		//文字列の'をなくす
		str=str.replace("\'","");
		//配列に変換
		String categories[] = str.split(",");


		return categories;
	}
	/**
	  * カテゴリー配列文字列を作成する
	  * @return String[] カテゴリー配列文字列
	  * */
	public String[] getCategories()
	{
		return makeCategoriesString(super.getReturnGETString());	
	}
	/**
		* 正規表現の置換文字列
		* @param text 置換対象の文字列
		* @return String 置換された文字列
		*/
	private String ltgtquotConvert(String text)
	{
		// &amp; is replaced last so each entity is unescaped once: "&amp;lt;" becomes "&lt;", not
		// "<".
		return text.replaceAll("&lt;", "<").replaceAll(
				"&gt;", ">").replaceAll("&quot;", "\"").replaceAll(
				"&amp;", "&");
	}
	/**
	  * POST用のエンティティボディを作成する
	  * */
	public void makeEntityBody()
	{
		//配列の初期化
		String inputNames[] =
		{DUMMY,RKM,TIMESTAMP,DATE,YEAR,MONTH,DAY,TITLE};
		// inputValues[i] belongs to inputNames[i], and the assignments at the end map indexes 0 to
		// 7 onto the fields in that same order, so both lists must change together.
		String inputValues[] = new String[inputNames.length];
		//inputタグを取得
		LinkedBlockingDeque<String> inputs = getInputString(super.getReturnGETString());
		//拡張forループ
		for (String input : inputs) {
			// Each input tag is tested against all eight names; a later tag with the same name and
			// a non-empty value overwrites an earlier one.
			for (int i = 0; i < inputNames.length; i++) {
				if (!getValuematchInputName(input,inputNames[i])
						.equals(""))
					{

					inputValues[i] = 
						getValuematchInputName(input,
								inputNames[i]);
				}
			}
		}
		//配列→変数にセット
		this.valueDummy=inputValues[0];
		this.valueRkm=inputValues[1];
		this.valueTimestamp=inputValues[2];
		this.valueDate=inputValues[3];
		this.valueYear=inputValues[4];
		this.valueMonth=inputValues[5];
		this.valueDay=inputValues[6];
		this.valueTitle=inputValues[7];
	}
	/**
	  * POST用のエンティティボディに使う文字列を作成する
	  * @param bodyString ブログ本文
	  * @param dummy
	  * @param rkm
	  * @param timestamp
	  * @param date
	  * @param year
	  * @param month
	  * @param day
	  * @param title
	  * @return エンティティボディに使う文字列
	  * */
	private String getPostString(String bodyString,
								 String dummy,
								 String rkm,
								 String timestamp,
								 String date,
								 String year,
								 String month,
								 String day,
								 String title)
	{
		//エンティティボディに使う文字列の作成
		String POSTstring = "";
			// On an UnsupportedEncodingException the stack trace is printed and the body goes out
			// as an empty string.
			String encodeBodyString = "";
			try {
				encodeBodyString =URLEncoder.encode(bodyString, DEFAULT_EDIT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		// The eight scraped values come first, then the fixed mode and submit pairs, then the
		// body; only the body is URL-encoded in this method.
		POSTstring = 
		makeNameAndValue(DUMMY,dummy)		+"&"+
		makeNameAndValue(RKM,rkm)			+"&"+
		makeNameAndValue(TIMESTAMP,timestamp)+"&"+
		makeNameAndValue(DATE,date)			+"&"+
		makeNameAndValue(YEAR,year)			+"&"+
		makeNameAndValue(MONTH,month)		+"&"+
		makeNameAndValue(DAY,day)			+"&"+
		makeNameAndValue(TITLE,title)		+"&"+
		makeNameAndValue("mode","enter")	+"&"+
		makeNameAndValue("submit","保存する") +"&"+
		makeNameAndValue(BODY,encodeBodyString); 

		return POSTstring;
	}
	/**
	  * inputタグのname属性とvalue属性を結びつける
	  * @param input inputタグ
	  * @param inputName inputタグのname属性
	  * @return String
	  * */
	private String getValuematchInputName(String input,String inputName)
	{
		// Gives "" unless the tag holds name="inputName" exactly, quotes included, so "date" does
		// not match name="dates". On a match, the last value="..." in the tag wins, and an empty
		// value also gives "", which makeEntityBody treats as absent.
		String str = "";
		//フォーカスを当てたいinputタグのname属性の正規表現をコンパイル
		Pattern nameP = Pattern.compile("name=\"" + inputName + "\"");
		//マッチャ生成
		Matcher m = nameP.matcher(input);
		//マッチするか
		if (m.find()) {
			//value属性の正規表現
			String valueRegex = "value=\"([^\"]*)\"";
			//コンパイル
			Pattern valueP = Pattern.compile(valueRegex);
			//マッチャ生成
			Matcher valueMatcher = valueP.matcher(input);
			//マッチ
			while (valueMatcher.find()) {
				//valueを取得する
				str = valueMatcher.group(1);
			}
			return str;
		}
		return str;
	}
	/**
	  * textareaタグ内にある文字を取得する
	  * @param html HTML
	  * @return String textareaタグ内にある文字
	  * */
	private String getTextareaString(String html)
	{
		// The last text area wins; [^<]+ needs at least one character and no '<', so an empty text
		// area yields "".
		String str="";
		//textareaタグ内にある文字を取得する正規表現
		String textareaRegex = "<textarea[^>]+>([^<]+)</textarea>";
		//正規表現をコンパイル
		Pattern p = Pattern.compile(textareaRegex);
		//マッチャを生成
		Matcher textareaMatcher = p.matcher(html);
		//上記の正規表現に一致した文字を取得する
		while (textareaMatcher.find()) {
			str = textareaMatcher.group(1);
		} 
		return str;
	}



}
