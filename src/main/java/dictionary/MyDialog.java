/*
 * Shows a modal dialog with two radio buttons for choosing the dictionary and records the choice
 * in the public dicNum field, which DicView reads after open returns OK. Neither button starts
 * selected.
 */
package dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/***
 * <p>
 * This class is dialogs
 * </P>
 */
public class MyDialog extends Dialog {
	/**
	 * -1 means no choice; in DicView, 0 selects the English dictionary and 1 the Japanese one.
	 */
	public int dicNum = -1;

	public MyDialog(Shell parent) {
		super(parent);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("プロパティー");
	}

	protected Control createDialogArea(Composite parent) {
		// Reusing the superclass area keeps the dialog's standard margins and layout; Dialog
		// itself adds the OK and Cancel buttons.
		Composite composite = (Composite) super.createDialogArea(parent);

		Group group = new Group(composite, SWT.NONE);
		group.setText("辞書選択");
		group.setLayout(new GridLayout(1, false));

		Button button1 = new Button(group, SWT.RADIO);
		button1.setText("英和和英辞書(アルク)");
		button1.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				dicNum = 0;
			}

			public void widgetSelected(SelectionEvent e) {
				dicNum = 0;
			}
		});

		Button button2 = new Button(group, SWT.RADIO);
		button2.setText("国語辞典(goo)");
		button2.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				dicNum = 1;
			}

			public void widgetSelected(SelectionEvent e) {
				dicNum = 1;
			}
		});
		return composite;
	}
}
