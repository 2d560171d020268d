package de.zentedor.tools.ui;

/**
 * Aktivität mit leeren Methoden
 */
public abstract class EmptyHooksFragment
		extends BaseActivity
{
	/**
	 * Subclasses inherit no-op versions of both of these hooks.
	 */
	@Override
	protected void finalizeActivity()
	{
		// nix
	}

	@Override
	protected void applyThemeMode()
	{
		// nix
	}
}
