/*
 * Hosts an Eclipse view where a word is looked up through the current Dictionary and the returned
 * HTML is shown in an embedded browser. The word comes from the text box or from an editor pop-up.
 * createPartControl builds the input group and the browser, then makeAction adds the toolbar: a
 * history button with a drop-down menu, and a properties dialog that swaps the dictionary. Each
 * new lookup first goes through search.add, so the shared history list holds the newest word at
 * entry 0. Replaying an entry uses translate(String), which does not record it again.
 */
package dictionary;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * <p>
 * This class is control main view
 * </p>
 */
public class DicView extends ViewPart {
	private Text text;
	private Browser browser;
	private Dictionary dictionary;
	private IActionBars bars;
	private SearchAction search;
	private IAction historyClearAction;
	// 検索履歴を格納しているリスト
	private LinkedList<IAction> history = new LinkedList<IAction>();

	public DicView() {
		dictionary = new EnglishDic(); // デフォルトは英和辞書
		// Registers this view as the target of editor pop-up lookups; the most recently
		// constructed view replaces any earlier one.
		PopUpMenu.setInstance(this);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("単語検索");
		group.setLayout(new GridLayout(2, false));
		// Fixed size hint; the text box spans both columns so the two buttons share the row below
		// it.
		group.setLayoutData(new GridData(210, 60));

		// 単語を入力するテキストボックス
		text = new Text(group, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(190, 15);
		gridData.horizontalSpan = 2;
		text.setLayoutData(gridData);
		// Enterを押したとき翻訳
		text.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == '\r') {
					translate();
				}
			}
		});
		// 検索ボタン
		Button button = new Button(group, SWT.PUSH);
		button.setLayoutData(new GridData(70, 25));
		button.setText("search");
		// 検索ボタンを押したとき翻訳
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				translate();
			}
		});
		// クリアボタン
		Button button2 = new Button(group, SWT.PUSH);
		button2.setLayoutData(new GridData(70, 25));
		button2.setText("clear");
		// クリアボタンを押したときテキストボックスを空にする
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				text.setText("");
			}
		});

		// ブラウザ
		browser = new Browser(parent, SWT.BORDER | SWT.MULTI);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		browser.setLayoutData(gridData);

		// 日本語辞書選択中、辞書画面のリンクのURLの補正
		browser.addLocationListener(new LocationListener() {
			public void changed(LocationEvent event) {
			}

			public void changing(LocationEvent event) {
				// While the Japanese dictionary is active, any navigation except to a blank page
				// is rerouted: the first six characters of the location are dropped, the rest is
				// appended to that dictionary's site root, and that page is fetched and trimmed
				// through urlToHtml. With the English dictionary the listener does nothing.
				if (event.location.indexOf("about:blank") < 0
						&& (dictionary instanceof JapaneseDic)) {
					String newUrl = "http://dictionary.goo.ne.jp/"
							+ event.location.substring(6);
					browser.setText(dictionary.urlToHtml(newUrl));
				}
			}
		});
		makeAction();
	}

	/***************************************************************************
	 * This is ToolBar
	 **************************************************************************/
	private void makeAction() {
		// ツールバー作成
		bars = getViewSite().getActionBars();
		// 直前の検索
		search = new SearchAction();
		bars.getToolBarManager().add(search);
		search.setText("直前の検索");
		search.setToolTipText("直前の検索を表示");
		// 履歴のリセット
		historyClearAction = new Action() {
			public void run() {
				historyClear();
			}
		};
		historyClearAction.setText("ヒストリーのクリア");

		// A bad icon path only prints the stack trace; the action stays on the toolbar without an
		// image.
		try {
			search.setImageDescriptor(getImageDescriptor("icons/tsearch_obj.gif"));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		bars.getToolBarManager().add(new Separator());
		IAction dialogAction = new Action() {
			public void run() {
				// A temporary shell parents the dialog; open blocks until the dialog closes, and
				// then the shell is disposed.
				Shell shell = new Shell();
				MyDialog dialog = new MyDialog(shell);
				int result = dialog.open();
				shell.dispose();
				// Only OK changes the dictionary, and only when a radio button was picked;
				// otherwise dicNum stays -1 and the current dictionary is kept.
				if (result == Dialog.OK) {
					if (dialog.dicNum == 0)
						dictionary = new EnglishDic();
					if (dialog.dicNum == 1)
						dictionary = new JapaneseDic();
				}
			}
		};
		dialogAction.setToolTipText("プロパティー");
		bars.getToolBarManager().add(dialogAction);
		try {
			dialogAction.setImageDescriptor(getImageDescriptor("icons/prop_ps.gif"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void historyClear() {
		search.clear();
	}

	// 入力したテキストを翻訳してきた結果を表示する
	public void translate() {
		String word = text.getText();
		// Recording before display makes this word entry 0 and the previous word entry 1, which
		// the toolbar button replays.
		search.add(word);
		browser.setText(dictionary.getHtml(word));
	}

	// 選択したテキストを翻訳してきた結果を表示する(ヒストリーから)
	public void translate(String word) {
		// Called by history entries; it skips search.add, so replaying a past search neither grows
		// nor reorders the history.
		browser.setText(dictionary.getHtml(word));
	}

	// ポップアップメニューから呼び出されたときに翻訳してくる
	public void popUpTranslate(String word) {
		// Like translate(), but the word comes from an editor selection and the text box is left
		// as it is.
		search.add(word);
		browser.setText(dictionary.getHtml(word));
	}

	public void setFocus() {
	}

	public static ImageDescriptor getImageDescriptor(String path)
			throws MalformedURLException {
		URL url = Activator.getDefault().getBundle().getEntry("");
		return ImageDescriptor.createFromURL(new URL(url, path));
	}

	/*************************************************************************
	 * ヒストリーを実現
	 ************************************************************************/
	class SearchAction extends Action implements IMenuCreator {

		Menu fMenu;

		SearchAction() {
			setMenuCreator(this);
		}

		public void run() {
			// Replays entry 1 because entry 0 is the word on screen. Example: searching cat then
			// dog gives [dog, cat], so the button shows cat again and adds nothing. With fewer
			// than two entries it does nothing.
			if (history.size() > 1)
				history.get(1).run();
		}

		public void dispose() {
			if (fMenu != null)
				fMenu.dispose();
		}

		public Menu getMenu(Control parent) {
			// 前に作ったメニューを捨ててから作り直す
			dispose();
			fMenu = new Menu(parent);
			// 履歴を表示
			for (int i = 0; i < history.size(); i++) {
				addActionToMenu(fMenu, history.get(i));
			}
			// 分離線
			new MenuItem(fMenu, SWT.SEPARATOR);
			// 検索、リセットを表示
			addActionToMenu(fMenu, search);
			addActionToMenu(fMenu, historyClearAction);
			return fMenu;
		}

		public Menu getMenu(Menu parent) {
			return null;
		}

		protected void addActionToMenu(Menu parent, IAction action) {
			ActionContributionItem item = new ActionContributionItem(action);
			// -1 appends the item at the end of the menu.
			item.fill(parent, -1);
		}

		public void add(final String word) {
			// Each entry keeps its word and shows it again through translate(String); the list has
			// no size limit, and repeated words get separate entries.
			history.addFirst(new Action() {
				public void run() {
					translate(word);
				}
			});
			history.get(0).setText(word);
		}

		public void clear() {
			history.clear();
		}
	}
}
