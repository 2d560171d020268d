/*
 * Represents one saved project as a ProjectBase whose info file sits in its own folder under the
 * project root. create makes a new project under a fresh UUID directory name, and load points at
 * an existing folder by name; both build the DeliveryInfo through createInfo. The directory key is
 * lower-cased and generated on demand, and it is the identity that equals, ProjectManager and
 * ProjectStore use. touch stamps the edit date, and setDescription calls it, so a rename counts as
 * a modification.
 */
package app.form.page;

import android.annotation.SuppressLint;
import android.content.Context;

import app.article.DeliveryInfo;
import app.project.xml.InternalStorageHolder;
import app.project.xml.ProjectBase;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Project extends ProjectBase {

	/**
	 * Shared formatter that prints the abbreviated weekday and day.month.two-digit year, then the
	 * literal words around a 24-hour hour:minute time.
	 */
	@SuppressLint("SimpleDateFormat") 
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd.MM.yy 'um' HH:mm 'Uhr'");

	public static final Project create(Context context) {
		return createNamed(context, null);
	}

	private static final Project createNamed(Context context, String name) {
		// A null or empty name becomes a random UUID, which serves as both the folder name and the
		// directory key.
		name = nameOrDefault(name);

		Project res = new Project(context, createInfo(name));
		res.setDirectory(name);
		return res;
	}

	private static final DeliveryInfo createInfo(String name) {
		// The info file is info.dict inside the folder that Questionnaire.buildFolderName derives
		// from the project root and this name, on internal storage.
		return new DeliveryInfo().update(InternalStorageHolder.stInternalSd,
				Questionnaire.buildFolderName(ProjectManager.getProjectRoot(),
						name), "info.dict");
	}
	
	private static final String nameOrDefault(String s) 
	{
		return StringUtils.isEmpty(s) ? StringUtils.newUuidString() : s;
	}
	
	public static final Project load(Context context, String name) {
		// Unlike createNamed, this does not assign projectGuid here; an empty name still points at
		// a new UUID folder.
		return new Project(context, createInfo(nameOrDefault(name)));
	}

	public final void touch() {
		editDate = Calendar.getInstance().getTime();
	}

	public void setDirectory(String directory) {
		this.projectGuid = directory;
	}

	public void setDescription(String description) {
		this.projectName = description;
		touch();
	}

	private Project(Context context, DeliveryInfo info) {
		super(context, info);
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof Project) {
			Project other = (Project) o;
			res = projectGuid.equalsIgnoreCase(other.getDirectoryKey());
		}
		return res;
	}

	Date getCreated() {
		return createDate;
	}
	
	public String getCreatedText() {
		return createDate != null ? dateFormat.format(createDate) : null;
	}
	
	public String getModifiedText() {
		return editDate != null ? dateFormat.format(editDate) : null;
	}
	
	Date getModified() {
		return editDate;
	}
	
	public final String getDirectoryKey() {
		// The generated key is stored, so later calls return the same value; the lower-cased copy
		// is returned while the stored field keeps its case.
		if (StringUtils.isEmpty(projectGuid))
			projectGuid = StringUtils.newUuidString();
		return StringUtils.toLowerNullSafe(projectGuid);
	}
	
	public String getDescription() {
		return projectName;
	}
	
	public boolean isReady() {
		return edited;
	}
}
