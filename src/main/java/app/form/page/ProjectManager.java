/*
 * Process-wide singleton that holds the questionnaire of the selected project and the one before
 * it. getQuestionnaire resolves lazily: on first use it picks the top stored project or creates a
 * default one, registers it with ProjectStore and opens its questionnaire. setProject and
 * switchProject replace the current questionnaire only when the project's directory differs. A
 * replacement records the old questionnaire as previous and raises the changed flag, which callers
 * read with isChanged and reset with clearChanged. clearCurrent makes the next getQuestionnaire
 * resolve again.
 */
package app.form.page;

import android.annotation.SuppressLint;
import android.content.Context;

import app.res.StringIds2;
import app.ui.listeners.SortOrder;
import app.util.CollectionUtils;
import app.util.StringUtils;

public final class ProjectManager {
	
	@SuppressLint("StaticFieldLeak")
    private static ProjectManager instance;

	public static final Questionnaire getQuestionnaire(Context context) {
		return getInstance().resolveQuestionnaire(context);
	}
	
	private Questionnaire current = null;
	private Questionnaire previous = null;

	private boolean changed = false;
	
	private final Questionnaire resolveQuestionnaire(Context context) {
		Questionnaire p = current;
		if (p == null) {
			//Get first Project saved or create new Project
			Project proj = CollectionUtils.getOrNull(ProjectStore.getInstance(context).listProjects(context, SortOrder.kOrderBySync), 0);
			if (proj == null) {
				proj = Project.create(context);
				proj.setDescription(StringUtils.getResourceString(context,StringIds2.defaultName));
				proj.save(context);
			}
			ProjectStore.getInstance(context).setCurrent(proj);
			p = switchProject(context, proj);
		}
		return p;
	}
	
	private ProjectManager() {
	
	}
	
	public static final ProjectManager getInstance() {
		if (instance == null)
			instance = new ProjectManager();
		return instance;
	}

	public static final Questionnaire getPrevious() {
		return getInstance().previous;
	}
	
	static final String getProjectRoot() {
		return "Oeltankschau/Projects";
	}
		
	public static final boolean isChanged() {
		return getInstance().changed;
	}
	
	public static void clearChanged() {
		getInstance().changed = false;
	}
	
    public static final void setProject(Context context, Project project) {
    	if (project != null)
    		ProjectStore.getInstance(context).setCurrent(project);
    	getInstance().switchProject(context, project);
    }

	private final Questionnaire switchProject(Context context, Project project) {
    	if (project != null) {
    	    String dir = project.getDirectoryKey();
    		// Folder names are compared ignoring case against the lower-cased directory key, so
    		// reselecting the same project only refreshes the title and keeps the loaded answers.
    		if (current == null || !current.getFolderName().equalsIgnoreCase(dir)) {
        		previous = current;
        		changed = true;
    			current = Questionnaire.open(context, getProjectRoot(), dir);
    			current.initialize(context);
    		} 
    		current.setTitle(project.getDescription());
    	} else {
    		// With no project, Questionnaire.create registers a new project and re-enters
    		// setProject, which opens one questionnaire; the instance that create returns then
    		// replaces it and is initialized here.
    		previous = current;
    		changed = true;
    		current = Questionnaire.create(context, getProjectRoot()); 
            current.initialize(context);
            current.setTitle(StringUtils.getStringResourceOrFallback(context, StringIds2.defaultName, "Unknown"));
    	}
    	return current;
    }
	
	final void clearCurrent() {
		// Called by ProjectStore.deleteProject, so the next getQuestionnaire picks or creates
		// another project instead of reusing the deleted one.
		current = null;
	}
    
}
