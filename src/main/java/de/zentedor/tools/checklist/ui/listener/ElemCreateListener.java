package de.zentedor.tools.checklist.ui.listener;

import android.content.Context;

import app.form.page.item.FormItem;

import de.zentedor.tools.checklist.ui.elem.controls.CsClElemBaseView;

/**
 * Receptor do evento de criação da view de um elemento de um formulário.
 */
public interface ElemCreateListener {
	/**
	 * Chamado quando a view de um elemento do formulário é criada.
	 * 
	 * @param item O objeto, que controla o elemento.
	 * @param view A view exibindo o elemento.
	 * @param context Um contexto do evento.
	 */
	void onElemCreated(FormItem item, CsClElemBaseView view, Context context);
}
