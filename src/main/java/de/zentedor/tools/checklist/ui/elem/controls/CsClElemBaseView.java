package de.zentedor.tools.checklist.ui.elem.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.res.ViewIds;
import app.ui.listeners.ItemSelectionListener;
import app.ui.listeners.ViewBinder;
import app.form.page.item.FormItem;

/**
 * Generische View-Komponente zur Darstellung von Formularelementen. Per
 * Dependency Injection werden die Controller-Listener gesetzt.
 */
public abstract class CsClElemBaseView<Type extends FormItem> extends LinearLayout {

	protected ViewBinder showWheelListener;
	protected ItemSelectionListener controlActionListener;
	/**
	 * Set by setControl before bindViews runs, so subclasses can read it there.
	 */
	protected Type control;

	protected final void initialize() {
	}

	protected CsClElemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	/**
	 * Erzeugen der Sub-View und setzen des Daten-Controllers
	 */
	public void setControl(Type dataControl) {
		this.control = dataControl;
		View view = this.inflateLayout(dataControl.getItemStyle());
		// Einrückung pro Control
		view = view.findViewById(ViewIds.ROOT);
		// The indent replaces only the left padding; the other sides keep their layout values.
		view.setPadding(dataControl.getIndent(), view.getPaddingTop(),
				view.getPaddingRight(), view.getPaddingBottom());
		this.bindViews();
	}

	/**
	 * Von abgeleiteten Klasse muss das Binden von inhaltlichen Views realisiert
	 * werden. Die Properties "control" steht vorher zur Verfügung.
	 */
	public abstract void bindViews();

	/**
	 * A layout id of 0 inflates nothing and returns null.
	 */
	private View inflateLayout(int layoutId) {
		View result = null;

		if (layoutId != 0) {
			// With this view given as parent, inflate attaches the layout and returns this view,
			// not the layout's own root; that is why setControl looks up ViewIds.ROOT afterwards.
			result = inflate(getContext(), layoutId, this);
		}

		return result;
	}

	public final void setHcOnControlActionListener(
			ItemSelectionListener listener) {
		controlActionListener = listener;
	}

	public final void setHcOnShowWheelListener(ViewBinder listener) {
		showWheelListener = listener;
	}
}
