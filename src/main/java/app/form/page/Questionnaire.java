/*
 * Holds the pages and questions of one project's questionnaire and saves their answers and page
 * visibility to a q.qxml file in the project folder. open builds an instance for a folder, and
 * initialize must then run once. It parses the page layout from the menuMain XML resource, then
 * applies saved values, matched to questions by case-insensitive guid and to pages by id. Saving
 * goes through DocumentFile, which calls visit to write question elements followed by one page
 * element per page. Lookups scan all pages linearly, and findQuestion falls back to a blank
 * StringQuestion instead of null.
 */
package app.form.page;

import android.content.Context;

import app.article.DocumentFile;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.XmlUtils;
import app.form.question.Question;
import app.form.question.StringQuestion;
import app.project.xml.CaseInsensitiveKey;
import app.res.MenuIds;
import app.res.StringIds2;
import app.settings.StorageLocation;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Questionnaire extends DocumentFile {

    private String title;
    private Date created;
    private boolean edited;
    /**
     * Replaced only by reset in the constructor; loadPages appends to it.
     */
    private List<Page> pages = new ArrayList<>();
    /**
     * Directory key this instance was opened for; ProjectManager compares it to decide whether a
     * switch must reload.
     */
    private final String folderName;
    private final static StorageLocation storage = StorageLocation.stInternalSd;
    /**
     * Set by markRefreshPending and cleared by a save with a non-null context.
     */
    private boolean refreshPending = false;

    final public void setFirstPageAnswer(String answer) { 
        // Hides the first page and hands the answer to its updateChapter; at least one page must
        // already be loaded.
        Page root = pageAt(0);
        Page next = root.getNextPage();
        root.setHidden(true);
        root.updateChapter(answer);
        
        while (next != null) {
            Page p = next;
            next = p.getNextPage();
        }

    }
    
    final public void markRefreshPending() {
        refreshPending = true;
    }

    final public void refreshIfPending(Context context)
    {
        // Saves only when marked, so repeated calls after one change write once.
        if (refreshPending)
            save(context);
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
    
    private final void loadValues(Context context) {
        Document doc = load(context);
        if (doc != null) {
            if (ParserDebug.debug) {
                ParserDebug.logDebug(this,"Lade Projektvalues");
                ParserDebug.logDebug(this,doc);
            }
            // Reads the children of the document's first node, whatever it is called; visit names
            // it qvalues.
            NodeList root = XmlUtils.getChildNodes(doc.getFirstChild());
            if (root != null) {
                int len = root.getLength();
                boolean keys = false;
                for (int i = 0; i < len; i++) {
                    Node current = root.item(i);
                    String tag = XmlUtils.getNodeName(current);
                    if (StringUtils.equalsIgnoreCase(tag, "q")) {
                        CaseInsensitiveKey ref = new CaseInsensitiveKey(StringUtils.urlDecode(XmlUtils.getStringAttr(current, "guid")));
                        String value = XmlUtils.getStringAttr(current, "value");
                        // Entries with neither guid nor value are ignored; an unknown guid still
                        // reaches findQuestion, and its value goes into a throwaway question.
                        if (!StringUtils.bothEmpty(ref.getKey(),value)) {
                            Question<?> q = findQuestion(ref);
                            if (q != null) {
                                q.parseValue(value);
                                boolean answered = XmlUtils.getBoolAttrWithDefault(current, "answered", false);
                                // answered defaults to false when the attribute is missing.
                                q.setAnswered(answered, true);
                            }
                        }
                    } else if (StringUtils.equalsIgnoreCase(tag, "page")) {
                        // Any page element marks the file as carrying visibility data.
                        keys = true;
                        Page.Visibility vis = new Page.Visibility();
                        vis.loadFrom(current);
                        // Visibility saved for a page id that is absent from the current layout is
                        // dropped.
                        Page p = findPageById(vis.getPageId());
                        if (p != null) {
                            p.getVisibility().copyFrom(vis);
                        }
                    }
                }
                // A file with no page element gets tryShow called on every page instead of
                // restored visibility.
                if (!keys) 
                {
                    clearAnswers();
                }
            }
        }
    }

    private final void loadPages(Document doc) {
        Node root = XmlUtils.getRootNode(doc);
        List<Node> found = XmlUtils.findChildrenByName(root, "page");
        for (Node p : found) {
            Page page = addPage();
            page.parsePage(p);
        }
    }

    public final Question<?> findQuestion(CaseInsensitiveKey key) {
        Question<?> res = null;
        boolean dbg = ParserDebug.debug;
        if (key != null) {
            int count = getPageCount();
            for (int i=0;i<count;i++) {
                Page p = this.pages.get(i);
                int c = p.getQuestionCount();
                List<Question<?>> questions = p.getQuestions();
                for (int j=0;j<c;j++) {
                    final Question<?> one = questions.get(j);
                    // Keys match ignoring case, and the first match in page order wins, so a guid
                    // repeated on two pages resolves to the earlier one.
                    if (one.getRef().getKey().equalsIgnoreCase(key.getKey())) {
                        res = one;
                        break;
                    }
                }
                if (res != null)
                    break;
            }
        }
        // Covers both a null key and a key with no match.
        if (res == null) {
            if (dbg)
                ParserDebug.logInfo(this, "Keine Question gefunden, gebe neue dummyquestion wieder");
            res = new StringQuestion(this);
        }
        return res;
    }

    /**
     * Like findQuestion, but returns null when no question matches.
     */
    public final Question<?> getQuestion(CaseInsensitiveKey key) {
        if (key != null) {
            for (Page p : this.pages) {
                for (Question<?> one : p.getQuestions()) {
                    if (one.getRef().getKey().equalsIgnoreCase(key.getKey()))
                        return one;
                }
            }
        }
        return null;
    }

    public final Question<?> findQuestionByGuid(String guid) {
        // The guid is used as given, without the URL decoding that loadValues applies to stored
        // guids.
        CaseInsensitiveKey ref = new CaseInsensitiveKey(guid);
        return findQuestion(ref);
    }

    final void initialize(Context context) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "Inititalize Questionnaire");
        int id = MenuIds.menuMain;
        // Pages must exist before loadValues runs, because values attach by looking questions and
        // pages up in the list; a second initialize would append another set of pages.
        loadPages(XmlUtils.parseXmlResource(context,id));
        loadValues(context);
    }

    public final boolean isEdited() {
        return edited;
    }

    final int indexOfPage(Page page) {
        return CollectionUtils.indexOf(this.pages, page);
    }
    
    final int getPageCount() {
        return this.pages.size();
    }
    
    final Page pageAt(int index) {
        // Returns null for an index outside the list.
        return CollectionUtils.getOrNull(pages, index);
    }

    public final Page findPageById(int id) {
        Page res = null;
        int pc = getPageCount();
        for (int i = 0; i < pc; i++) {
            if (pages.get(i).getPageId() == id) {
                res = pages.get(i);
                break;
            }
        }
        return res;
    }

    private void reset(Context context) {
        this.pages = new ArrayList<Page>();
        // The title falls back to the literal Unknown when the string resource is unavailable.
        this.title = StringUtils.getStringResourceOrFallback(context, StringIds2.defaultName, "Unknown");
        this.created = new Date();
        this.edited = false;
    }
    
    private final void clearAnswers() {
        int count = getPageCount();
        for (int i=0;i<count;i++) {
            // Only visibility changes here: tryShow is called on each page, and question values
            // stay as parsed.
            pageAt(i).getVisibility().tryShow();
        }
    }
    
    private Questionnaire(Context context, String projectDir, String folderName) {
        super(projectDir, "q.qxml", Questionnaire.storage);
        // A null folder name is stored as empty.
        this.folderName = folderName == null ? "" : folderName;
        reset(context);
    }
    
    static final String buildFolderName(String projectDir, String folderName) {
        // Leading separators are trimmed from both parts, which are then joined by plain
        // concatenation, so any separator between them must come from the inputs.
        String res = projectDir == null ? "" : projectDir;
        res = FileUtils.trimLeadingSeparator(res);
        folderName = FileUtils.trimLeadingSeparator(folderName);
        res += folderName;
        return res;
    }

    public final boolean isChecked(CaseInsensitiveKey key) {
        Question<?> q = findQuestion(key);
        boolean res = false;
        if (q != null) {
            // A question counts as checked only when its numeric value is exactly 1.
            res = q.getNumericValue() == 1;
        } else {
          	String s =  key.getKey();
            ParserDebug.logInfo(Questionnaire.class, "Error reading Question: "+ s + " (Question == null)"+
        			  " Returning false instead of Questionvalue");
        }
        return res;
    }

    public final int getAnswerValue(CaseInsensitiveKey key) {
        int res = 0;
        Question<?> q = findQuestion(key);
        if (q != null) {
            // For an unmatched key this is the numeric value of the fallback StringQuestion from
            // findQuestion.
            res = q.getNumericValue();
        } else {
        	String s =  key.getKey();
            ParserDebug.logInfo(Questionnaire.class, "Error reading Question: "+ s + " (Question == null)"+
        			  " Returning 0 instead of Questionvalue");
        }
        
        return res;
    }

    public final void markSaved() {
        // Only clears the edited flag; nothing is written.
        this.edited = false;
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "Ein Wert wurde geaendert! projectIsEdited = true");
    }

    private final Page addPage() {
        Page p = new Page(this);
        pages.add(p);
        return p;
    }

    @Override
    public void visit(Document d, Node node) {
        // The root is renamed before writing; loadValues reads the first node's children and does
        // not depend on this name.
        d.renameNode(node, node.getNamespaceURI(),"qvalues");
        int count = getPageCount();
        //Save the values of all questions
        for (int i=0;i<count;i++) {
            Page p = pageAt(i);
            int pqc = p.getQuestionCount();
            for (int j=0;j<pqc;j++) {
                Question<?> q = p.getQuestion(j);
                // loadValues reads back q elements with guid, value and answered attributes, so
                // writeToXml output has to keep that shape.
                q.writeToXml(d,node);
            }
        }
        //Save the visibilty state (show / hide)
        for (int i=0;i<count;i++) {
            Page p = pageAt(i);
            // One page element is written for each page, so a saved file with pages makes
            // loadValues restore visibility instead of calling tryShow.
            p.getVisibility().saveTo(d, XmlUtils.createElement(d, node, "page"));
        }
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "Questionnairewerte abgespeichert.");
    }

    @Override
    final public void save(Context context) {
        super.save(context);
        // A save with a null context leaves the pending flag set, so refreshIfPending will save
        // again.
        if (context != null) {
            refreshPending = false;
        }
    }
    
    final static Questionnaire create(Context context, String projectDir) 
    {
        // Creates and saves a new default-named project, makes it current and switches to it
        // through ProjectManager, then opens another questionnaire for the same folder and returns
        // it for the caller to initialize.
        Project p = Project.create(context);
        p.setDescription( StringUtils.getStringResourceOrFallback(context, StringIds2.defaultName, "Unknown") );
        ProjectStore store = ProjectStore.getInstance(context);
        store.setCurrent(p);
        p.save(context);
        ProjectManager.setProject(context, ProjectStore.getInstance(context).getCurrent());
        return open(context, projectDir, p.getDirectoryKey());
    }

    final static Questionnaire open(Context context, String projectDir, String folderName) {
        // An empty folder name gets a random UUID, which becomes both the stored folder name and
        // the last part of the path.
        String resolved = StringUtils.isEmpty(folderName) ? StringUtils.newUuidString() : folderName;
        return new Questionnaire(context, buildFolderName(projectDir, resolved), resolved);
    }

    final String getFolderName() {
        return this.folderName;
    }

	public final String getTitle() {
		return title;
	}

	final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Returns the live list, so callers that change it affect lookups and saving.
	 */
	public List<Page> getPages() {
    
	    return pages;
	}
}
