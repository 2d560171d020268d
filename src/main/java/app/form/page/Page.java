/*
 * Models one questionnaire page built from a page XML element: parsePage creates questions,
 * labels, images and buttons and collects page-level conditions. Two notions of visibility
 * coexist. isVisible evaluates the conditions against answers looked up through the owning
 * Questionnaire, and getNextPage uses it to skip pages. The nested Visibility flag records whether
 * the page has been shown, is saved and loaded by page id, and gates isComplete. All item lists
 * are created in the constructor, so parsing can follow construction directly.
 */
package app.form.page;

import app.article.ParserDebug;
import app.article.XmlUtils;
import app.form.page.item.ButtonItem;
import app.form.page.item.FormItem;
import app.form.page.item.ImageItem;
import app.form.page.item.LabelItem;
import app.form.question.BooleanQuestion;
import app.form.question.ComboQuestion;
import app.form.question.DateQuestion;
import app.form.question.DoubleQuestion;
import app.form.question.IntegerQuestion;
import app.form.question.LongStringQuestion;
import app.form.question.Question;
import app.form.question.RadioQuestion;
import app.form.question.StringQuestion;
import app.form.question.StringSelectQuestion;
import app.form.question.TextQuestion;
import app.project.xml.CaseInsensitiveKey;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page
{
	private static final String	TAG	= "f";

	/**
	 * Shown-state of a page, kept apart from its content so it can be loaded from and saved to its
	 * own XML node. In this code the flag is raised by tryShow and otherwise changed only by
	 * loadFrom or copyFrom.
	 */
	public static final class Visibility
	{
		private int		pageId	= -1;
		private boolean	visible	= false;


		private final void setPageId(int pageId)
		{
			this.pageId = pageId;
		}


		final int getPageId()
		{
			return pageId;
		}


		final boolean isVisible()
		{
			return visible;
		}


		final void loadFrom(Node node)
		{
			pageId = XmlUtils.getIntAttrWithDefault(node, "id", -1);
			visible = XmlUtils.getBoolAttrWithDefault(node, "vis", false);
		}


		/**
		 * Copies only the visible flag; pageId stays as Page.setPageId set it, so each page keeps
		 * its own id.
		 */
		final void copyFrom(Visibility other)
		{
			if (other != this)
			{
				this.visible = other.visible;
			}
		}


		/**
		 * The id is written always but vis only when true; because loadFrom defaults vis to false,
		 * an absent attribute reads back as not shown.
		 */
		final void saveTo(Document doc, Node node)
		{
			XmlUtils.setIntAttrForced(doc, node, "id", this.pageId, true);
			if (this.visible == true)
			{
				XmlUtils.setBoolAttrForced(doc, node, "vis", this.visible, true);
			}
		}


		/**
		 * Returns true only on the false-to-true change, so applyVisibility triggers one refresh;
		 * later calls return false and change nothing.
		 */
		final boolean tryShow()
		{
			if (this.visible == false)
			{
				this.visible = true;
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private final Visibility		visibility	= new Visibility();
	private boolean					hidden		= false;
	private final Questionnaire		survey;
	private String					caption;
	private String					chapter;
	private List<Question<?>>		questions;
	private List<LabelItem>			labels;
	private List<ImageItem>			images;
	private List<Condition>			conditions;
	private List<ButtonItem>		buttons;
	private int						pageId;


	public final int getFallbackColor()
	{
		return 0xFF888888;
	}


	/**
	 * Builds a new list grouped by kind (buttons, images, labels, then questions), not in document
	 * order; callers that need layout order must sort by getIndex.
	 */
	public final List<FormItem> getItems()
	{
		List<FormItem> list = new ArrayList<FormItem>();
		list.addAll(buttons);
		list.addAll(images);
		list.addAll(labels);
		list.addAll(questions);
		return list;
	}


	/**
	 * Scans the pages after this one and returns the first that passes isVisible, or null if none
	 * does. Example: with pages 0 to 3 and page 2 failing its conditions, calling from page 1
	 * returns page 3.
	 */
	public final Page getNextPage()
	{
		Page result = null;

		int pageNum = this.getSurvey().indexOfPage(this);
		for (++pageNum; pageNum < getSurvey().getPageCount() && result == null; pageNum++)
		{
			Page next = getSurvey().pageAt(pageNum);
			if (next.isVisible())
			{
				result = next;
			}
		}

		return result;
	}


	final Visibility getVisibility()
	{
		return visibility;
	}

	private final ButtonItem createButton()
	{
		ButtonItem button = new ButtonItem(this.survey);
		buttons.add(button);
		return button;
	}

	private final ImageItem createImage()
	{
		ImageItem image = new ImageItem(this.survey);
		images.add(image);
		return image;
	}

	private final LabelItem createLabel()
	{
		LabelItem label = new LabelItem(this.survey);
		labels.add(label);
		return label;
	}

	/**
	 * Matches the type attribute case-insensitively and appends the new question to questions. A
	 * missing, empty or unrecognised type (the last is logged) returns null and adds nothing.
	 */
	private final Question<?> createQuestion(Node node)
	{
		Question<?> newQuestion = null;

		String tmpType = XmlUtils.getStringAttr(node, "type");
		if (!StringUtils.isEmpty(tmpType))
		{
			if (tmpType.equalsIgnoreCase("int"))
			{
				newQuestion = new IntegerQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("double"))
			{
				newQuestion = new DoubleQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("bool"))
			{
				newQuestion = new BooleanQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("radio"))
			{
				newQuestion = new RadioQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("combo"))
			{
				newQuestion = new ComboQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("string"))
			{
				newQuestion = new StringQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("string_no_unit"))
			{
				// string_no_unit and address_email reuse the string and address classes and differ
				// only by a constructor flag.
				newQuestion = new StringQuestion(getSurvey(), false);
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("memo"))
			{
				newQuestion = new LongStringQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("date"))
			{
				newQuestion = new DateQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("address"))
			{
				newQuestion = new TextQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("address_email"))
			{
				newQuestion = new TextQuestion(getSurvey(), true);
				questions.add(newQuestion);
			}
			else if (tmpType.equalsIgnoreCase("stringselect"))
			{
				newQuestion = new StringSelectQuestion(getSurvey());
				questions.add(newQuestion);
			}
			else
			{
				ParserDebug.logInfo(TAG, "WAS IST HIER LOS? DU HAST VERGESSEN EINE NEUE FRAGE HIER EINZUTRAGEN!");
				newQuestion = null;
			}
		}

		return newQuestion;
	}


	private final void setCaption(String caption)
	{
		this.caption = caption;
	}


	private final void setChapter(String chapter)
	{
		this.chapter = chapter;
	}


	/**
	 * Keeps the page id and the Visibility id identical, because Visibility.saveTo writes its own
	 * copy.
	 */
	private final void setPageId(int id)
	{
		this.pageId = id;
		this.visibility.setPageId(id);
	}


	public final String getCaption()
	{
		return caption;
	}


	public final String getChapter()
	{
		return chapter;
	}


	public final int getPageId()
	{
		return pageId;
	}


	Page(Questionnaire survey)
	{
		this.survey = survey;
		questions = new ArrayList<Question<?>>();
		labels = new ArrayList<LabelItem>();
		images = new ArrayList<ImageItem>();
		conditions = new ArrayList<Condition>();
		buttons = new ArrayList<ButtonItem>();
	}


	final Question<?> getQuestion(int index)
	{
		return questions.get(index);
	}

	final int getQuestionCount()
	{
		return questions.size();
	}

	public final Questionnaire getSurvey()
	{
		return survey;
	}


	public final List<Question<?>> getQuestions()
	{
		return questions;
	}


	/**
	 * Uses the shown flag, not the condition-based isVisible, so a page never shown is incomplete.
	 * Otherwise it is incomplete only if some question is unanswered while its own conditions are
	 * met. A shown page with no questions counts as complete.
	 */
	public final boolean isComplete()
	{
		boolean result = true;

		if (this.visibility.isVisible() == false)
			return false;

		for (Question<?> q : getQuestions())
		{
			if (!q.isComplete() && q.areConditionsMet())
			{
				result = false;
				break;
			}
		}

		return result;
	}


	public boolean isHidden()
	{
		return hidden;
	}


	/**
	 * Folds the conditions left to right, starting from true: an AND condition with a false
	 * outcome gives false, and an OR condition with a true outcome gives true. Example: [A AND
	 * false, B OR true] gives true && false = false, then false || true = true. Conditions whose
	 * question is not found are skipped. No conditions means visible.
	 */
	public final boolean isVisible()
	{
		boolean result = true;

		for (Condition c : conditions)
		{
			CaseInsensitiveKey refQuest = c.getRef();
			int refValue = c.getRefVal();
			Question<?> question = this.survey.findQuestion(refQuest);
			if (question != null)
			{
				int questionValue = question.getNumericValue();

				boolean isOk = false;
				// Operator codes: 0 equal, 1 at most, 2 at least, 3 less, 4 greater, 5 not equal.
				// Any other code leaves isOk false.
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
		}

		return result;
	}


	/**
	 * Ignores nodes not named page. Children named q, label, img or button each take the next
	 * index. Condition children take none, and other children such as text nodes are skipped.
	 * Example: q with an unknown type, then label, condition, img gives the label index 1 and the
	 * image index 2.
	 */
	public final void parsePage(Node node)
	{
		if (node.getNodeName().equals("page"))
		{
			Question<?> newQuestion;

			setPageId( XmlUtils.getIntAttrWithDefault(node, "id", -1) );

			setCaption( XmlUtils.getStringAttr(node, "caption") );
			setChapter( XmlUtils.getStringAttr(node, "chapter") );

			int index = 0;

			// subnodes
			NodeList list = node.getChildNodes();
			for (int j = 0; j < list.getLength(); j++)
			{
				Node item = list.item(j);

				if (item.getNodeName().equalsIgnoreCase("q"))
				{
					newQuestion = createQuestion(item);
					if (newQuestion != null)
					{
						newQuestion.setIndex(index);
						newQuestion.parseItem(item);
					}
					// Advanced even when createQuestion returned null, so later items keep their
					// position among the source children.
					index++;
				}
				if (item.getNodeName().equalsIgnoreCase("label"))
				{
					LabelItem label = createLabel();
					label.setIndex(index);
					label.parseItem(item);
					index++;
				}
				if (item.getNodeName().equalsIgnoreCase("img"))
				{
					ImageItem image = createImage();
					image.setIndex(index);
					image.parseItem(item);
					index++;
				}
				if (item.getNodeName().equalsIgnoreCase("button"))
				{
					ButtonItem button = createButton();
					button.setIndex(index);
					button.parseItem(item);
					index++;
				}
				if (item.getNodeName().equalsIgnoreCase("condition"))
				{
					Condition c = new Condition();
					c.setRefName(XmlUtils.getStringAttr(item, "refid"));
					c.setRefVal(XmlUtils.getIntAttr(item, "refval"));
					c.setRefOp(XmlUtils.getIntAttr(item, "refop"));
					c.setUseOr(XmlUtils.getBoolAttr(item, "useor"));
					conditions.add(c);
				}
			}
		}
	}


	public final void resetQuestions()
	{
		for (Question<?> q : getQuestions())
		{
			if (q != null)
			{
				q.setAnswered(true, false);
			}
		}
	}


	final void setHidden(boolean value)
	{
		hidden = value;
	}


	public void updateChapter(String chapter)
	{
		setChapter(chapter);
	}


	/**
	 * Only the first false-to-true change asks the survey to refresh. A null survey skips the
	 * refresh, but the flag is still set.
	 */
	public final void applyVisibility()
	{
		if (this.visibility.tryShow())
		{
			if (survey != null)
			{
				survey.markRefreshPending();
			}
		}
	}
}
