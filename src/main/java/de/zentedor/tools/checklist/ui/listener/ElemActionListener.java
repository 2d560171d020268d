package de.zentedor.tools.checklist.ui.listener;

import android.view.View;

import app.form.question.Question;

/**
 * Ouvinte de ações executadas numa view de elemento de um formulário.
 */
public interface ElemActionListener {
	/**
	 * Chamado para uma ação na view de um elemento.
	 * 
	 * @param view A view do elemento.
	 * @param item A questão do elemento.
	 */
	void onElemClicked(View view, Question<?> item);
}
