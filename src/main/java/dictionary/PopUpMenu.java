/*
 * Editor context-menu action that sends the selected text to the dictionary view. The workbench
 * calls setActiveEditor to track the current editor. run opens or reveals the view and passes the
 * selection to popUpTranslate on the DicView held in a static field.
 */
package dictionary;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

/***************************************************************************
 * This class is popupmenu
 **************************************************************************/
public class PopUpMenu implements IEditorActionDelegate {
	private IEditorPart editor;
	/**
	 * Static so that action instances created by the workbench reach the view registered by its
	 * constructor.
	 */
	private static DicView dic;
	
	public static void setInstance(DicView view){
		dic = view;
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;	
	}

	public void run(IAction action) {
		// Other editor kinds are ignored.
		if(editor instanceof ITextEditor){
			TextSelection selectedText = (TextSelection) editor.getEditorSite().getSelectionProvider().getSelection();
			String selected = selectedText.getText();
			// 辞書ビューが開いていなければ開く (開いたビューが setInstance を呼ぶ)
			try {
				editor.getSite().getPage().showView("dictionary.DicView", null, IWorkbenchPage.VIEW_VISIBLE);
			} catch (PartInitException e) {
				e.printStackTrace();
				return;
			}
			dic.popUpTranslate(selected);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {		
	}
}
