/*
 * Looks a word up on an online dictionary service and returns only the result list as a small HTML
 * page. getHtml builds the query URL and urlToHtml downloads it with the platform default charset.
 * trimHtml then keeps the text between the first opening and closing list tags. Connection and
 * read failures return a short message string instead of throwing.
 */
package dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * It treat with English Dictionary
 * </p>
 */
public class EnglishDic implements Dictionary {
	public String getHtml(String word) {
		String baseUrl = "http://www2.alc.co.jp/ejr/index.php?word_in=";
		String url = baseUrl + URLEncoder.encode(word, StandardCharsets.UTF_8)
				+ "&word_in2=%82%A0%82%A2%82%A4%82%A6%82%A8&word_in3=PVawEWi72JXCKoa0Je";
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
						.getInputStream()));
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
		int start = message.indexOf("<ul>");
		int end = message.indexOf("</ul>");
		if (start < 0 || end < 0)
			return "単語を発見できませんでした。";
		// start + 4 skips the four characters of the opening tag; for "a<ul>x</ul>", start is 1,
		// end is 6 and the kept body is "x".
		return "<html><font size=-1>" + message.substring(start + 4, end)
				+ "</html>";
	}
}
