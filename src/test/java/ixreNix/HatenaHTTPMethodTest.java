/*
 * Checks how HatenaHTTPMethod parses a page without any network access. Each test plants HTML as
 * the text of the last GET and then calls the parsing methods on it.
 */
package ixreNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** HatenaHTTPMethod's reading of the edit page that the last GET kept. */
public class HatenaHTTPMethodTest {

	private static HatenaHTTPMethod read(String page) throws Exception {
		HatenaHTTPMethod hm = new HatenaHTTPMethod();
		// The field is looked up on HTTPMethod, where it is declared, because getDeclaredField on
		// the subclass would not find it.
		Field f = HTTPMethod.class.getDeclaredField("returnGETString");
		f.setAccessible(true);
		f.set(hm, page);
		return hm;
	}

	@Test
	public void entityBodyTakesEachValueByItsNameAttribute() throws Exception {
		// Extra leading inputs, differing attributes and a trailing submit input are included, so
		// values have to be matched by name attribute rather than by position.
		HatenaHTTPMethod hm = read("<form><input type=\"hidden\" name=\"dummy\" value=\"1\">"
				+ "<input type=\"hidden\" name=\"rkm\" value=\"tok\"><input type=\"hidden\" name=\"timestamp\" value=\"99\">"
				+ "<input type=\"hidden\" name=\"date\" value=\"20261206\"><input name=\"year\" value=\"2026\">"
				+ "<input name=\"month\" value=\"12\"><input name=\"day\" value=\"06\">"
				+ "<input name=\"title\" value=\"Sunday\"><input type=\"submit\" name=\"submit\" value=\"save\"></form>");
		hm.makeEntityBody();
		String[] values = { hm.getValueDummy(), hm.getValueRkm(), hm.getValueTimestamp(), hm.getValueDate(),
				hm.getValueYear(), hm.getValueMonth(), hm.getValueDay(), hm.getValueTitle() };
		assertArrayEquals(new String[] { "1", "tok", "99", "20261206", "2026", "12", "06", "Sunday" }, values);
	}

	@Test
	public void categoriesAreReadFromTheScript() throws Exception {
		HatenaHTTPMethod hm = read("<script>\nHatena.Diary.Categories = ['mikan','udon'];\n</script>");
		assertArrayEquals(new String[] { "mikan", "udon" }, hm.getCategories());
	}

	@Test
	public void textareaIsUnescaped() throws Exception {
		HatenaHTTPMethod hm = read("<textarea name=\"body\">&lt;del&gt;x&lt;/del&gt; &amp;lt; &quot;q&quot;\n2</textarea>");
		// Entities are decoded only once: &amp;lt; becomes &lt;, not <.
		assertEquals("<del>x</del> &lt; \"q\"\n2", hm.getTextareaString());
	}
}
