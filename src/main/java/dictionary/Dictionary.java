package dictionary;

/**
 * <p>
 * This interface for Dictionary
 * </p>
 */
public interface Dictionary {

	public String urlToHtml(String urlstring);

	public String getHtml(String word);

}
