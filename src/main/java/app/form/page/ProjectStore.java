/*
 * Singleton DocumentFile that tracks the selected Project and manages project folders under the
 * project root on internal storage. listProjects scans that root for its direct subdirectories,
 * loads a Project for each folder name and sorts the result by the requested order. deleteProject
 * removes a folder tree and, if that folder held the selected project, clears both this store's
 * selection and ProjectManager's open questionnaire. Its own backing document is loaded once in
 * the constructor, for debug logging only, and visit adds nothing when it is written.
 */
package app.form.page;

import android.content.Context;

import app.article.DocumentFile;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.settings.StorageLocation;
import app.ui.listeners.SortOrder;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ProjectStore extends DocumentFile {

    private final static StorageLocation storage = StorageLocation.stInternalSd;
    private static ProjectStore instance = null;
    /**
     * Selected project; set by ProjectManager and Questionnaire.create, and read back through
     * getCurrent.
     */
    private Project current = null;

    static final private File getProjectDir(Context context, boolean mustExist) {

        return FileUtils.getStorageFile(context, ProjectManager.getProjectRoot()
                , null, mustExist, StorageLocation.stInternalSd);
    }
    
    private final boolean isListed() {
        return true;
    }
   
    /**
     * Built with the context of the first getInstance call; contexts passed to later calls are not
     * used for loading.
     */
    private ProjectStore(Context context) {
        super("login", "login", storage);
        Document res = load(context);
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, res);
        }
    }

    @Override
    public void visit(Document d, Node node) {
    }
    
    final public void deleteProject(Context context,String projectDirectory)
    {
         if (StringUtils.isNotEmpty(projectDirectory))
         {
             Project tmp = current;
             // The selection is cleared only when the deleted directory matches the current key
             // ignoring case.
             if (tmp != null && StringUtils.equalsIgnoreCase(tmp.getDirectoryKey(), projectDirectory))
             {
                current = null;
                ProjectManager.getInstance().clearCurrent();
             }
             File check = getProjectDir(context, false);
             if (check != null)
             {
                // The directory name is appended as passed, without lower-casing, after the root's
                // absolute path and a separator.
                String name = check.getAbsolutePath() + FileUtils.separatorChar + projectDirectory;
                FileUtils.deleteTree(new File(name));
             }
        }
    }
    
    public Project getCurrent() {
        return current;
    }

    public final void setCurrent(Project project) {
        current = project;
    }
    
    public static final ProjectStore getInstance(Context context) {
        if (instance == null)
            instance = new ProjectStore(context);
        return instance;
    }

    public final List<Project> listProjects(Context context, SortOrder order) 
    {
        File dir = getProjectDir(context, true);
        String prefix = dir == null ? null : dir.getAbsolutePath() + FileUtils.separatorChar;
        File[] dirs = FileUtils.listChildFiles(dir);
        
        List<String> names = new ArrayList<>();
        if (dirs != null)
            for (File dirname: dirs)
            {
                // Only direct child directories count; plain files and entries whose parent is not
                // the root are skipped.
                if (dirname.isDirectory() && dir.equals(dirname.getParentFile()))
                {
                    // The folder name is the absolute path minus the root prefix, e.g. root
                    // /x/Projects and child /x/Projects/abc give abc; a null result skips the
                    // entry.
                    String got = StringUtils.substringAfter(dirname.getAbsolutePath(), prefix, null);
                    if (got != null)
                        names.add(got);
                }
            }
        
        List<Project> res = null;
        // If the root could not be listed the method returns null rather than an empty list, so
        // callers must check.
        if (dirs != null)
        {
            res = new ArrayList<Project>();
            for (String name : names)
            {
                 Project got = Project.load(context, name);
                 if (isListed())
                     res.add(got);
            }
             
            if (ParserDebug.debug)
                 ParserDebug.logDebug(this, "Projects loaded: " + res.size());        

             Comparator<Project> cmp = null;
             switch (order) {
                 case kOrderByName:
                     cmp = new Comparator<Project>() {
                            @Override
                            public final int compare(Project one, Project other) {
                                // Compares descriptions ignoring case; a null project or null
                                // description compares as equal to any other entry.
                                return one == null || other == null || one.getDescription() == null || other.getDescription() == null ? 0
                                        : StringUtils.nullToEmpty(one.getDescription()).compareToIgnoreCase(StringUtils.nullToEmpty(other.getDescription()));
                            }
                        };
                     break;
                 case kOrderByDate:
                     cmp = new Comparator<Project>() {
                            @Override
                            public int compare(Project a, Project b) {
                                int res = 0;
                                if (a != null && b != null) {
                                    Date aa = a.getCreated();
                                    Date bb = b.getCreated();
                                    if (aa != null && bb != null)
                                        res = bb.compareTo(aa);
                                }
                                return res;
                            }
                        };
                     break;
                 default:
                     // Covers every order other than name and creation date, including the sync
                     // order ProjectManager asks for, and sorts by edit date, newest first.
                     cmp = new Comparator<Project>() {
                            @Override
                            public int compare(Project a, Project b) {
                                int res = 0;
                                if (a != null && b != null) {
                                    Date aa = a.getModified();
                                    Date bb = b.getModified();
                                    if (aa != null && bb != null)
                                        res = bb.compareTo(aa);
                                }
                                return res;
                            }
                        };
                     break;
             }
             // Collections.sort is stable, so entries that compare equal keep the directory
             // listing order.
             Collections.sort(res, cmp);
        }
        return res;
    }
}
