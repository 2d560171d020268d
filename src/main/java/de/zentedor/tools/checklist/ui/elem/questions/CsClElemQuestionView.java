/*
 * Base for checklist question editors. Subclasses supply a layout id and a commit method that
 * writes their fields into the control, and they call notifyChanged after an edit. notifyChanged
 * finds the enclosing page by walking up the view parents and keeps the page it found. It
 * refreshes that page first when the control asks for a forced rebuild, then hands the page this
 * view and the control.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import app.form.question.Question;

import de.zentedor.tools.checklist.ui.CsClPartPageView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementação básica para todos os elementos de edição de um Checklist de questões.
 */
public abstract class CsClElemQuestionView<Type extends Question<? extends Object>> extends
		de.zentedor.tools.checklist.ui.elem.controls.CsClElemBaseView<Type> {
	/** Página que contém este elemento, guardada após a primeira procura. */
	private AtomicReference<CsClPartPageView> pageViewRef = null;

	protected CsClElemQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Überträgt die Werte aus den Editfeldern in das Control.
	 */
	public abstract void commit();

	/**
	 * @return ID do recurso de layout deste elemento de edição do formulário.
	 */
	protected abstract int getLayoutId();

	/**
	 * Procura, entre os pais desta view, a página que contém o elemento. O resultado é guardado.
	 * 
	 * @return A página que contém este elemento, ou null se não houver nenhuma.
	 */
	private final CsClPartPageView getPageView() {
		// The search runs only once. A miss is cached as null, so later calls return null without
		// searching again.
		if (pageViewRef == null) {
			// An empty reference, not null, marks that the search has already run.
			pageViewRef = new AtomicReference<CsClPartPageView>();
			ViewParent parent = this;

			// The walk starts at this view itself and stops at the first enclosing page.
			while (parent != null && !(parent instanceof CsClPartPageView)) {
				parent = parent.getParent();
			}
			if (parent == null) {
				// Stored as an explicit null, so a view with no page ancestor never searches
				// again.
				pageViewRef.set(null);
			} else {
				pageViewRef.set((CsClPartPageView) parent);
			}
		}

		return pageViewRef.get();
	}

	/**
	 * Notifica a página que contém este elemento sobre a alteração do valor. Se a questão o exigir, a página é antes atualizada.
	 */
	protected final void notifyChanged() {
		// Nothing is notified when there is no control or no enclosing page.
		if (control != null) {
			CsClPartPageView pageView = getPageView();

			if (pageView != null) {
				// The page is refreshed before it is notified, so the notification sees the
				// rebuilt page.
				if (control.isForceRebuild()) {
					pageView.refresh();
				}
				// Runs whether or not a refresh happened.
				pageView.notifyValueChanged(this, control);
			}
		}
	}
}
