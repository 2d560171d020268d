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
	 * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
	 * threads at once. Day names follow the default locale.
	 */
	@SuppressLint("SimpleDateFormat") 
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd.MM.yy 'um' HH:mm 'Uhr'");

	public static final Project create(Context context) {
		return createNamed(context, null);
	}

	private static final Project createNamed(Context context, String name) {
		// An empty or null name becomes a random UUID, so every create() gets its own directory.
		name = nameOrDefault(name);

		Project res = new Project(context, createInfo(name));
		res.setDirectory(name);
		return res;
	}

	private static final DeliveryInfo createInfo(String name) {
		return new DeliveryInfo().update(InternalStorageHolder.stInternalSd,
				Questionnaire.buildFolderName(ProjectManager.getProjectRoot(),
						name), "info.dict");
	}
	
	private static final String nameOrDefault(String s) 
	{
		return StringUtils.isEmpty(s) ? StringUtils.randomUuid() : s;
	}
	
	/**
	 * An empty name also gets a random UUID here, so it refers to a new, unsaved directory.
	 */
	public static final Project load(Context context, String name) {
		return new Project(context, createInfo(nameOrDefault(name)));
	}

	public final void touch() {
		modified = Calendar.getInstance().getTime();
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setDescription(String description) {
		this.description = description;
		// Changing the description updates the modified time; changing the directory does not.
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
			// Projects are equal when their directories match ignoring case.
			res = directory.equalsIgnoreCase(other.getDirectoryKey());
		}
		return res;
	}

	Date getCreated() {
		return created;
	}
	
	public String getCreatedText() {
		return created != null ? dateFormat.format(created) : null;
	}
	
	public String getModifiedText() {
		return modified != null ? dateFormat.format(modified) : null;
	}
	
	Date getModified() {
		return modified;
	}
	
	public final String getDirectoryKey() {
		// A missing directory is filled with a UUID once and kept, so repeated calls return the
		// same key, lower-cased.
		if (StringUtils.isEmpty(directory))
			directory = StringUtils.randomUuid();
		return StringUtils.toLowerNullSafe(directory);
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isReady() {
		return ready;
	}
}
