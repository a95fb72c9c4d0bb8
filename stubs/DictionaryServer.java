/*
 * スタンドイン: 二つの辞書サイト (www2.alc.co.jp の英和和英辞書と dictionary.goo.ne.jp の国語辞典) の代わり。
 * HTTP プロキシとして使い (リクエスト行に元の URL が来る)、stubs/words.txt の単語帳から
 * EnglishDic と JapaneseDic が読む形のページを作って答える。プロジェクトのルートで起動する:
 *   java stubs/DictionaryServer.java PORT   (PORT が 0 なら空いているポート)
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DictionaryServer {
	// 単語帳の行: サイト(alc か goo) TAB 見出し語 TAB 訳 (alc はコンマ区切り) か定義の HTML
	static List<String[]> words = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Path.of("stubs/words.txt")))
			words.add(line.split("\t"));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("DictionaryServer on port " + server.getLocalPort());
		while (true) {
			// Each connection answers exactly one request and is then closed, so a client cannot
			// send several requests over one kept-alive connection as HTTP/1.1 servers generally
			// allow.
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void answer(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
		// GET http://ホスト/パス?クエリ HTTP/1.1 (単語は UTF-8 の生のバイトか %-エンコード)
		String url = new String(reader.readLine().split(" ")[1].getBytes(ISO_8859_1), UTF_8);
		while (!reader.readLine().isEmpty()) {
		}
		String[] hostPath = url.replaceFirst("^http://", "").split("\\?", 2)[0].split("/", 2);
		String path = ("/" + hostPath[1]).replaceAll("/+", "/");
		String page = null;
		Charset charset = UTF_8;
		if (hostPath[0].equals("www2.alc.co.jp") && path.equals("/ejr/index.php"))
			page = alc(parameter(url, "word_in"));
		if (hostPath[0].equals("dictionary.goo.ne.jp") && path.equals("/search.php")) {
			page = goo(parameter(url, "MT"));
			charset = Charset.forName("EUC-JP");
		}
		// Requests for any host or path other than the two search pages get a 404 with a plain
		// "not found" body, whereas the real sites serve their other pages as well.
		byte[] body = (page == null ? "not found" : page).getBytes(charset);
		OutputStream out = socket.getOutputStream();
		out.write(((page == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/html; charset="
				+ charset.name() + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
		out.write(body);
	}

	private static String parameter(String url, String name) {
		for (String pair : url.substring(url.indexOf('?') + 1).split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8).strip();
		return "";
	}

	// 英和和英: 英語の見出し語ならその訳、日本語ならそれを訳に持つ見出し語を <ul> に並べる
	private static String alc(String word) {
		String list = "";
		for (String[] entry : words) {
			if (!entry[0].equals("alc") || word.isEmpty())
				continue;
			if (entry[1].equalsIgnoreCase(word))
				for (String sense : entry[2].split(","))
					list += "<li>" + sense + "</li>\n";
			else if (entry[2].contains(word))
				list += "<li>" + entry[1] + "</li>\n";
		}
		return "<html><body>\n" + (list.isEmpty() ? "<p>見つかりませんでした。</p>" : "<ul>\n" + list + "</ul>")
				+ "\n</body></html>\n";
	}

	// 国語辞典: 見出し語をタイトルに、定義を本文のブロックに置く
	private static String goo(String word) {
		for (String[] entry : words)
			if (entry[0].equals("goo") && entry[1].equals(word))
				return "<html><head><title lang=\"ja\">" + word + " - goo 辞書</title></head><body>\n"
						+ "<div style=\"line-height:1.4em;margin:14px;\">\n" + entry[2]
						+ "\n<font size=\"-2\" font color=\"#666666\">(C) goo</font></div>\n</body></html>\n";
		return "<html><head><title lang=\"ja\">goo 辞書</title></head><body>\n<p>見つかりませんでした。</p>\n</body></html>\n";
	}
}
