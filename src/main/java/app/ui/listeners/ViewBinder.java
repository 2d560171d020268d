/*
 * Binds a FormElement to a View for a given int event code.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.form.FormElement;

public interface ViewBinder {
    void bind(View view, int event, FormElement viewModel);
}
