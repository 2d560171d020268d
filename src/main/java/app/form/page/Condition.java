/*
 * Holds one display rule read from a condition element: the key of a referenced question, an
 * integer to compare with, an operator code, and whether the outcome is ORed or ANDed into the
 * running result. Page.isVisible and FormItem.areConditionsMet evaluate it.
 */
package app.form.page;

import app.project.xml.CaseInsensitiveKey;

public class Condition
{
	private CaseInsensitiveKey	ref;
	private int					refVal;
	private int					refOp;
	private boolean				useOr;


	public final CaseInsensitiveKey getRef()
	{
		return ref;
	}


	public final int getRefOp()
	{
		return refOp;
	}


	public final int getRefVal()
	{
		return refVal;
	}


	public final boolean isUseOr()
	{
		return useOr;
	}


	public final void setRef(CaseInsensitiveKey ref)
	{
		this.ref = ref;
	}

	public final void setRefName(String name)				{ this.ref = new CaseInsensitiveKey(name); }
	public final void setRefOp(int refOp)					{ this.refOp = refOp; }
	public final void setRefVal(int refVal)					{ this.refVal = refVal; }
	public final void setUseOr(boolean useOr)				{ this.useOr = useOr; }
}
