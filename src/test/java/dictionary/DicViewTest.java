/*
 * Drives DicView end to end inside a real SWT Shell. A class-level setup starts the dictionary
 * HTTP proxy and the Activator with a mocked bundle, and each test then builds a fresh view wired
 * to mocked site and action bars. Tests reach widgets by child index and fire SWT events on them
 * directly. They then poll the Browser's rendered text through shows(), which pumps the display
 * until the text appears or the time runs out.
 */
package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * <p>
 * Eclipse がつなぐとおりに DicView を開き、ビューの仕事を試すテスト (Xvfb の上で動かす)
 * </p>
 */
public class DicViewTest {
	/**
	 * One Display serves the whole class because SWT allows only one per thread, so it is created
	 * once here rather than per test.
	 */
	private static Display display;
	/**
	 * A real ToolBarManager, returned by the mocked action bars, so the view's contributions land
	 * where action() reads them; JUnit makes a new test instance, and so a new manager, per test.
	 */
	private ToolBarManager toolBar = new ToolBarManager();
	private Shell shell;
	private DicView view;
	private Text text;
	private Browser browser;

	// スタンドインと Activator を起動する: バンドルはプロジェクトのアイコンを返す
	@BeforeClass
	public static void startPlugin() throws Exception {
		// Safe to call again: startStub returns at once when http.proxyPort is already set, so the
		// proxy starts once per JVM.
		DictionaryTest.startStub();
		display = new Display();
		Bundle bundle = mock(Bundle.class);
		// The bundle root resolves to the working directory, so the plug-in finds its icons under
		// the project folder.
		when(bundle.getEntry("")).thenReturn(new File(".").toURI().toURL());
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		// start stores this instance statically, so Activator.getDefault() returns it for the rest
		// of the run.
		new Activator().start(context);
	}

	@Before
	public void openView() throws Exception {
		IActionBars bars = mock(IActionBars.class);
		when(bars.getToolBarManager()).thenReturn(toolBar);
		IViewSite site = mock(IViewSite.class);
		when(site.getActionBars()).thenReturn(bars);
		shell = new Shell(display);
		view = new DicView();
		// Same order Eclipse uses: init with the site first, then createPartControl builds the
		// widgets.
		view.init(site);
		view.createPartControl(shell);
		// The text box is child 0 of the search group, the first child of the shell.
		text = (Text) button(0);
		// The browser is the shell's second child, so this relies on the view's layout order.
		browser = (Browser) shell.getChildren()[1];
		shell.open();
	}

	@After
	public void closeView() {
		// Disposing the shell disposes every widget of the view; the next test builds a new one.
		shell.dispose();
	}

	@Test
	public void enterAndSearchButtonLookUpWord() {
		text.setText("apple");
		Event enter = new Event();
		// Simulates Enter with keyCode '\r' on a KeyDown event to the text box.
		enter.keyCode = '\r';
		text.notifyListeners(SWT.KeyDown, enter);
		assertTrue(shows("リンゴの木"));
		text.setText("lexicon");
		button(1).notifyListeners(SWT.Selection, new Event());
		assertTrue(shows("語彙"));
	}

	@Test
	public void propertiesDialogChoosesDictionary() {
		choose("国語辞典(goo)");
		// Opening the dialog again and pressing OK without a choice keeps goo selected, so the
		// next lookup still uses the goo dictionary.
		choose(null);
		text.setText("林檎");
		view.translate();
		assertTrue(shows("バラ科の落葉高木"));
	}

	@Test
	public void linkInGooEntryBringsLinkedEntry() {
		choose("国語辞典(goo)");
		text.setText("辞書");
		view.translate();
		assertTrue(shows("言葉を集めて"));
		// Clicks the first link in the rendered goo entry; the view must load the linked entry
		// into the same browser.
		browser.execute("document.querySelector('a').click()");
		assertTrue(shows("ことばを集めて解説した書物"));
	}

	@Test
	public void historyShowsEarlierSearchesAndClears() {
		for (String word : new String[] { "apple", "lexicon" }) {
			text.setText(word);
			view.translate();
		}
		assertTrue(shows("語彙"));
		// Action 0 goes back one search, from lexicon to apple.
		action(0).run();
		assertTrue(shows("リンゴの木"));
		MenuItem[] items = history();
		// The menu lists the newest search first.
		assertEquals("lexicon", items[0].getText());
		assertEquals("apple", items[1].getText());
		items[0].notifyListeners(SWT.Selection, new Event());
		assertTrue(shows("語彙"));
		// With 2 words the menu has 5 items, and clearing leaves only the 3 that are not history
		// entries.
		assertEquals("ヒストリーのクリア", items[4].getText());
		items[4].notifyListeners(SWT.Selection, new Event());
		assertEquals(3, history().length);
	}

	@Test
	public void clearEmptiesWordBox() {
		text.setText("apple");
		button(2).notifyListeners(SWT.Selection, new Event());
		assertEquals("", text.getText());
	}

	@Test
	public void popUpMenuLooksUpSelectedText() throws Exception {
		// Deep stubs let the chained getEditorSite().getSelectionProvider().getSelection() be
		// stubbed in one call.
		ITextEditor editor = mock(ITextEditor.class, RETURNS_DEEP_STUBS);
		when(editor.getEditorSite().getSelectionProvider().getSelection())
				.thenReturn(new TextSelection(new Document("apple pie"), 0, 5));
		PopUpMenu popUp = new PopUpMenu();
		popUp.setActiveEditor(null, editor);
		popUp.run(null);
		assertTrue(shows("リンゴの木"));
		assertEquals("apple", history()[0].getText());
		// ビューを閉じたあとは、Eclipse が開き直したビューで引く
		closeView();
		// After the view is closed, the pop-up must go through page.showView with this id and
		// VIEW_VISIBLE; the answer reopens the view and returns it.
		when(editor.getSite().getPage().showView("dictionary.DicView", null, IWorkbenchPage.VIEW_VISIBLE))
				.thenAnswer(invocation -> {
					openView();
					return view;
				});
		popUp.run(null);
		assertTrue(shows("リンゴの木"));
	}

	// 単語検索グループの部品: 0 テキストボックス, 1 検索ボタン, 2 クリアボタン
	private Control button(int index) {
		return ((Composite) shell.getChildren()[0]).getChildren()[index];
	}

	// ツールバーの部品: 0 直前の検索, 2 プロパティー
	private IAction action(int index) {
		return ((ActionContributionItem) toolBar.getItems()[index]).getAction();
	}

	private MenuItem[] history() {
		// The history is the drop-down menu of toolbar action 0, built by its menu creator with
		// the test shell as parent.
		return action(0).getMenuCreator().getMenu(shell).getItems();
	}

	// プロパティーボタンを押し、ダイアログで辞書を選んで (null なら選ばずに) OK を押す
	private void choose(String label) {
		// Queued before run() so that it executes inside the dialog's own event loop, when the
		// dialog is the active shell.
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			if (label != null)
				select(dialog, label);
			// The dialog's default button is the one treated as OK.
			dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		action(2).run();
	}

	private static void select(Composite parent, String label) {
		// Searches depth-first through nested composites and selects every button whose label
		// matches.
		for (Control child : parent.getChildren()) {
			if (child instanceof Composite)
				select((Composite) child, label);
			// setSelection alone sends no event, so Selection is fired by hand for the dialog to
			// notice the choice.
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				((Button) child).setSelection(true);
				child.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	// ブラウザにその文字列が表示されるまで (10 秒まで) イベントを回す
	private boolean shows(String expected) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			display.readAndDispatch();
			// evaluate can give null before the page loads; String.valueOf turns that into "null"
			// instead of throwing.
			if (String.valueOf(browser.evaluate("return document.body.innerText")).contains(expected))
				return true;
		}
		// Reached after 10 seconds without a match, so the caller's assertTrue fails.
		return false;
	}
}
