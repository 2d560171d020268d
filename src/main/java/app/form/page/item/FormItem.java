/*
 * Base for every item placed on a page: it stores the owning Questionnaire, indent, the item's
 * position among the page's children, an optional reference key and the item's own conditions.
 * Subclasses call parseItem from their override before reading their own attributes.
 * areConditionsMet checks the conditions against current answers and is used by Page.isComplete.
 */
package app.form.page.item;

import app.article.XmlUtils;
import app.form.page.Condition;
import app.form.page.Questionnaire;
import app.form.question.Question;
import app.form.question.RadioQuestion;
import app.project.xml.CaseInsensitiveKey;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public abstract class FormItem
{
	private Questionnaire		survey;
	private int					indent;
	private int					index;
	private CaseInsensitiveKey	ref;
	private List<Condition>		conditions;


	private final void setIndent(int indent)
	{
		this.indent = indent;
	}


	public abstract int getItemType();


	public abstract int getItemStyle();


	public CaseInsensitiveKey getRef()
	{
		return ref;
	}


	public final int getIndent()
	{
		return indent;
	}


	public final Questionnaire getSurvey()
	{
		return survey;
	}


	/**
	 * Same left-to-right fold as Page.isVisible, starting from true, so no conditions means met.
	 * Radio questions compare getValue instead of getNumericValue. Each referenced question must
	 * exist, because the lookup result is dereferenced without a check.
	 */
	public final boolean areConditionsMet()
	{
		boolean result = true;

		for (Condition c : conditions)
		{
			CaseInsensitiveKey refQuest = c.getRef();
			int refValue = c.getRefVal();
			Question<?> question = this.survey.findQuestion(refQuest);
			int questionValue = question.getNumericValue();
			if (question instanceof RadioQuestion)
			{
				questionValue = ((RadioQuestion) question).getValue();
			}

			boolean isOk = false;
			switch (c.getRefOp())
			{
				case 0:
				{
					isOk = (questionValue == refValue);
				}
				break;

				case 1:
				{
					isOk = (questionValue <= refValue);
				}
				break;

				case 2:
				{
					isOk = (questionValue >= refValue);
				}
				break;

				case 3:
				{
					isOk = (questionValue < refValue);
				}
				break;

				case 4:
				{
					isOk = (questionValue > refValue);
				}
				break;

				case 5:
				{
					isOk = (questionValue != refValue);
				}
				break;
			}

			if (c.isUseOr())
			{
				result = result || isOk;
			}
			else
			{
				result = result && isOk;
			}
		}

		return result;
	}


	/**
	 * Reads every condition child. Calling it twice on one item appends the conditions again
	 * rather than replacing them.
	 */
	protected void parseItem(Node node)
	{
		setIndent(XmlUtils.getIntAttr(node, "indent"));

		List<Node> conds = XmlUtils.findChildrenByName(node, "condition");
		for (Node n : conds)
		{
			Condition c = new Condition();
			c.setRef(new CaseInsensitiveKey(XmlUtils.getStringAttr(n, "refid")));
			c.setRefVal(XmlUtils.getIntAttr(n, "refval"));
			c.setRefOp(XmlUtils.getIntAttr(n, "refop"));
			c.setUseOr(XmlUtils.getBoolAttr(n, "useor"));
			conditions.add(c);
		}
	}


	public final int getIndex()
	{
		return index;
	}


	public void setRef(CaseInsensitiveKey ref)
	{
		this.ref = ref;
	}


	public final void setIndex(int index)
	{
		this.index = index;
	}


	protected FormItem(Questionnaire survey)
	{
		this.survey = survey;
		conditions = new ArrayList<Condition>();
	}
}
