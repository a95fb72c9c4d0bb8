/*
 * Tests EnglishDic and JapaneseDic over HTTP against a local proxy. startStub launches
 * stubs/DictionaryServer.java as a child JVM on a free port, reads the port from its first output
 * line and points the JVM's http proxy properties at it. Tests compare the HTML returned for found
 * words, for missing words and for words with spaces or '&'. They also check the error text for
 * hosts that cannot be reached and for 404 pages.
 */
package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>
 * 二つの辞書をスタンドイン (stubs/DictionaryServer.java) に引くテスト
 * </p>
 */
public class DictionaryTest {
	// スタンドインを起動し、HTTP プロキシとして使う
	@BeforeClass
	public static void startStub() throws IOException {
		// DicViewTest also calls this, so a proxy port already set means the server is running.
		if (System.getProperty("http.proxyPort") != null)
			return;
		// Runs the server as a single source file with the current JVM; port 0 picks a free port,
		// and the server's stderr shows in the test output.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/DictionaryServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		// Blocks until the server prints "DictionaryServer on port N", so the port is bound before
		// any test connects; the text after the last space is N.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
		// .invalid のホストはプロキシを通さない (ネットにつながらない場合)
		System.setProperty("http.nonProxyHosts", "*.invalid");
	}

	@Test
	public void englishDictionaryBothWays() {
		// An English word gives each translation as its own li item inside the font wrapper.
		assertEquals("<html><font size=-1>\n<li>りんご</li>\n<li>リンゴの木</li>\n</html>",
				new EnglishDic().getHtml("apple"));
		String html = new EnglishDic().getHtml("辞書");
		// A Japanese word gives every English headword that lists it as a translation.
		assertTrue(html, html.contains("<li>dictionary</li>") && html.contains("<li>lexicon</li>"));
		// 空白のある語も一語として引く
		html = new EnglishDic().getHtml("apple pie");
		assertTrue(html, html.contains("アップルパイ"));
	}

	@Test
	public void japaneseDictionaryShowsTitleDefinitionAndImage() {
		String html = new JapaneseDic().getHtml("林檎");
		assertTrue(html, html.startsWith("<html><font size=-1>林檎 <br>"));
		assertTrue(html, html.contains("<img src=\"http://dictionary.goo.ne.jp//img/ringo.gif\">バラ科の落葉高木。"));
		// & のある語も一語として引く
		html = new JapaneseDic().getHtml("R&B");
		assertTrue(html, html.contains("リズムアンドブルース"));
	}

	@Test
	public void unknownWordAndNoNetwork() {
		assertEquals("単語を発見できませんでした。", new EnglishDic().getHtml("xyzzy"));
		assertEquals("単語を発見できませんでした。", new JapaneseDic().getHtml("xyzzy"));
		// .invalid is a reserved top-level domain that never resolves, and nonProxyHosts sends it
		// around the proxy, so the connection fails.
		assertEquals("ネットに接続できませんでした。", new EnglishDic().urlToHtml("http://alc.invalid/"));
		assertEquals("ネットに接続できませんでした。", new JapaneseDic().urlToHtml("http://goo.invalid/"));
		// サイトがページを返さない (404)
		assertEquals("ネットに接続できませんでした。", new EnglishDic().urlToHtml("http://www2.alc.co.jp/"));
		assertEquals("ネットに接続できませんでした。", new JapaneseDic().urlToHtml("http://dictionary.goo.ne.jp/"));
	}
}
