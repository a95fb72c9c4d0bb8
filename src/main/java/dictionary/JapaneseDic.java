/*
 * Looks a word up on an online Japanese dictionary and turns the result page into a small HTML
 * page. getHtml builds the query URL and calls urlToHtml, which DicView also calls for links
 * clicked inside a shown result. The page is decoded as EUC-JP, and trimHtml keeps the page title
 * plus the body between two fixed markers, after fixImageUrls prefixes root-relative image paths
 * with the site root. Failures return a short message string instead of throwing.
 */
package dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * It treat with Japanese Dictionary
 * </p>
 */
public class JapaneseDic implements Dictionary {
	public String getHtml(String word) {
		String baseUrl = "http://dictionary.goo.ne.jp/search.php?MT=";
		String url = baseUrl + URLEncoder.encode(word, StandardCharsets.UTF_8)
				+ "&search_history=&kind=jn&kwassist=0&mode=0";
		return urlToHtml(url);
	}

	public String urlToHtml(String urlstring) {
		try {
			URL url = new URL(urlstring);
			// URLClassからHTMLを読み出す
			URLConnection urlcon = url.openConnection();
			urlcon.setDoOutput(true);

			BufferedReader buffer;
			try {
				buffer = new BufferedReader(new InputStreamReader(urlcon
						.getInputStream(), Charset.forName("euc-jp")));
			} catch (UnknownHostException e) {
				return "ネットに接続できませんでした。"; // ネットに接続できない場合
			} catch (IOException e) {
				return "ネットに接続できませんでした。";
			}
			// Readerから読み出し、String型に変換
			String message = new String();
			String line;
			try {
				while ((line = buffer.readLine()) != null) {
					message = message + line + "\n";
				}
			} finally {
				buffer.close();
			}
			return trimHtml(message);
		} catch (Exception e) {
			e.printStackTrace();
			return "ネットに接続できませんでした。";
		}
	}

	private String trimHtml(String message) {
		// 必要の無い部分の削除
		int start = message
				.indexOf("<div style=\"line-height:1.4em;margin:14px;\">");
		int end = message.indexOf("<font size=\"-2\" font color=\"#666666\">");
		if (start < 0 || end < 0)
			return "単語を発見できませんでした。";
		int startTitle = message.indexOf("<title lang=\"ja\">");
		int endTitle = message.indexOf("- goo 辞書</title>");
		if (startTitle < 0 || endTitle < 0)
			return "単語を発見できませんでした。";
		// 17 and 44 are the lengths of the title and div opening tags, so only their contents are
		// kept; the title is cut before the site suffix.
		return "<html><font size=-1>"
				+ message.substring(startTitle + 17, endTitle) + "<br>"
				+ fixImageUrls(message.substring(start + 44, end)) + "</html>";
	}

	// 辞書の表示する画像の相対URLを補正
	private String fixImageUrls(String html) {
		StringBuffer sbuf = new StringBuffer(html);
		int index = 0;
		// Each insertion puts the site root right after the opening quote, so that spot no longer
		// matches and the next search finds the following image.
		while ((index = sbuf.indexOf("<img src=\"/")) > 0) {
			sbuf.insert(index + 10, "http://dictionary.goo.ne.jp/");
		}
		return sbuf.toString();
	}
}
