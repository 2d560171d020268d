package app.article;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.ui.field.TextViewField;
import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.MathUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Static helpers for checking, requesting and reporting runtime permissions and for building
 * dialogs that explain them.
 */
public final class PermissionUtils
{
	/**
	 * False for a null or empty name. Otherwise the check runs against the application context, so
	 * the calling component's own context is not used.
	 */
	private static final boolean hasPermission(Context ctx, String permission)
	{
		boolean ok = (StringUtils.isEmpty(permission) == false);

		if (ok == true)
		{
			Context appCtx = AndroidAppUtils.getAppContext(ctx);

			if (appCtx != null)
			{
				ok = (appCtx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
			}
			else {
				ok = AndroidAppUtils.hasContext(ctx);
			}
		}

		if (ParserDebug.debug == true)
		{
			String text = "Permission " + (ok == true ? "granted" : "denied") + ": " + permission;

			if (ok == true)
			{
				ParserDebug.logWarn(PermissionUtils.class, text);
			}
			else {
				ParserDebug.logInfo(PermissionUtils.class, text);
			}
		}

		return ok;
	}

	public static final boolean isGranted(int grantResult)
	{
		return (grantResult == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * When false_equals_permitted is true, the result is always true. Null arrays or an empty
	 * grantResults array also give true. Only grantResults is scanned, and the scan stops at the
	 * first denied entry.
	 */
	public static final boolean isAllGranted(String[] permissions, int[] grantResults, boolean false_equals_permitted)
	{
		boolean allGranted = true;

		if (false_equals_permitted == true)
		{
			allGranted = true;
		}
		else
		if ((permissions != null) && (grantResults != null))
		{
			for (int i = 0, cnt = grantResults.length; allGranted && i< cnt; i++)
			{
				allGranted = isGranted(grantResults[i]);
			}
		}

		return allGranted;
	}

	/** Check all the permissions in that list: Rationale should be displayed, if and only if returned for all of them.
	 @param activity - Activity */
	public static final boolean shouldShowRationale(Activity activity, List<String> permissionNames)
	{
		// Below API 23 this is always false. From API 23 on, an empty list gives true, and one
		// permission without a rationale makes the whole result false.
		boolean shouldShow = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			shouldShow = true;

			for (String permission : permissionNames)
			{
				boolean rationale = activity.shouldShowRequestPermissionRationale(permission);
				if (rationale == false)
				{
					shouldShow = false; break;
				}
			}
		}

		return shouldShow;
	}

	/** Display a Toast with a list of denied Permission labels
	 @param activity - Activity

	 @param permissionNames - a List of Permission names (as used for requesting the Permissions) */
	public static final void showAccessDenied(Activity activity, List<String> permissionNames)
	{
		// Labels are group labels where they can be resolved. Two permissions of one group
		// therefore collapse into a single label, and unknown names are shown as they are.
		if ((activity != null) && (permissionNames.isEmpty() == false))
		{
			// Add unique entries
			List<String> ungranted = new ArrayList<String>();

			for (String permissionName : permissionNames)
			{
				String label = permissionName;

				Permission p = Permission.fromName(permissionName);
				if (p != null)
				{
					label = p.getLabel(activity);
				}

				if (ungranted.contains(label) == false)
				{
					ungranted.add(label);
				}
			}

			if (ungranted.size() > 0)
			{
				ViewUtils.showToastText(activity, "Access denied: " + StringUtils.joinCollection(ungranted, ", "), Toast.LENGTH_SHORT);
			}
		}
	}

	/** Display a Toast with a list of denied Permission labels
	 @param activity - Activity
	 @param permissions - a String array of Permission names (as used for requesting the Permissions)
	 @param grantResults - an int array of results for the list items' indexes */
	public static final void showDeniedResults(Activity activity, String[] permissions, int[] grantResults)
	{
		// Only indexes present in both arrays are checked. For example, 3 names with 2 results
		// check just the first two names.
		if ((activity != null) && (permissions != null) && (grantResults != null))
		{
			int count = MathUtils.minInt(permissions.length, grantResults.length);

			// Add unique entries
			List<String> ungranted = new ArrayList<String>();

			for (int i = 0; i< count; i++)
			{
				int result = grantResults[i];

				if (isGranted(result) == false)
				{
					String permissionName = permissions[i];
					String label = permissionName;

					Permission p = Permission.fromName(permissionName);
					if (p != null)
					{
						label = p.getLabel(activity);
					}

					if (ungranted.contains(label) == false)
					{
						ungranted.add(label);
					}
				}
			}

			if (ungranted.size() > 0)
			{
				ViewUtils.showToastText(activity, "Access denied: " + StringUtils.joinCollection(ungranted, ", "), Toast.LENGTH_SHORT);
			}
		}
	}

	public static final boolean isCameraAllowed(Context context)
	{
		return checkPermission(context, Permission.permissionCamera, false);
	}

	/** Check whether Storage access is possible
	 @param isReadOnly - false for checking RW-access, which needs to be used for WRITING
	 @return true, if READ-ONLY or READ-WRITE access is possible, which depends on isReadOnly */
	static final boolean hasStorageAccess(Context ctx, boolean isReadOnly)
	{
		return (isReadOnly == true ? hasReadStoragePermission(ctx) : hasWriteStoragePermission(ctx));
	}

	public static final boolean hasLocationPermission(Context ctx)
	{
		return checkLocationPermission(ctx, false);
	}

	public static final boolean checkLocationPermission(Context ctx, boolean showError)
	{
		return checkPermission(ctx, Permission.permissionAccessFineLocation, showError);
	}

	public static final boolean hasCameraPermission(Context context)
	{
		return checkPermission(context, Permission.permissionCamera, false);
	}

	public static final boolean hasInternetPermission(Context ctx)
	{
		return hasPermission(ctx, "android.permission.INTERNET");
	}

	/** Permission required for LOADING
	@see Permission#permissionReadExternalStorage */
	private static final boolean hasReadStoragePermission(Context context)
	{
		return isPermissionGranted(context, Permission.permissionReadExternalStorage);
	}

	/** Permission required for SAVING
	@see Permission#permissionWriteExternalStorage */
	private static final boolean hasWriteStoragePermission(Context context)
	{
		return isPermissionGranted(context, Permission.permissionWriteExternalStorage);
	}

	public static final void requestPermissions(BaseActivity activity, int requestCode, Permission... permissions)
	{
		requestPermissionNames(activity, requestCode, Permission.toNames(permissions));
	}

	public static final void requestPermissionList(BaseActivity activity, int requestCode, List<Permission> permissions)
	{
		requestPermissionNames(activity, requestCode, Permission.namesOf(permissions));
	}

	/** Request the Permissions from that list, which are not granted yet.
	 If all of them are granted already, the result is reported to the activity directly. */
	public static final void requestPermissionNames(BaseActivity activity, int requestCode, List<String> permissionNames)
	{
		// If nothing is left to request, the activity is told directly with null arrays and true.
		// Below API 23 filterUngranted always returns null, so that branch is always taken there.
		if (activity != null)
		{
			List<String> notGranted = filterUngranted(activity, permissionNames);

			if (CollectionUtils.isNullOrEmpty(notGranted) == true)
			{
				activity.onPermissionsResultInternal(requestCode, null, null, true);
			}
			else {
				String[] names = CollectionUtils.toStringArray(notGranted);

				if (ParserDebug.debug == true)
				{
					String text = StringUtils.joinArray(names, ", ");
					ParserDebug.logDebug(PermissionUtils.class, "requestPermissions: " + text);
				}

				ActivityCompat.requestPermissions(activity, names, requestCode);
			}
		}
	}

	/**
	 * Each constant maps to a platform permission group name, which is used to load labels, icons
	 * and descriptions.
	 */
	private enum PermissionGroup
	{
		permissionGroupStorage, //< Contains WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE
		permissionGroupCamera, //< Group name only for API >= 17
		permissionGroupLocation; //< Contains ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION

		public final String getGroupName()
		{
			String name = null;

			switch (this)
			{
			case permissionGroupStorage:
				name = "android.permission-group.STORAGE";
				break;

			case permissionGroupCamera:
				// Below API 17 this is null. Camera then gets no group info, its label falls back
				// to the permission name, and getGroupNames drops it.
				name = ((Build.VERSION.SDK_INT >= 17) ? "android.permission-group.CAMERA" : null);
				break;

			case permissionGroupLocation:
				name = "android.permission-group.LOCATION";
				break;
			}

			return name;
		}
	}

	/** Permissions known in this Class */
	public enum Permission
	{
		/** Permission required for LOADING
		Below API 16 the WRITE permission name is used */
		permissionReadExternalStorage(PermissionGroup.permissionGroupStorage),
		/** Permission required for SAVING
		@see Permission#permissionReadExternalStorage */
		permissionWriteExternalStorage(PermissionGroup.permissionGroupStorage),

		/** CAMERA
		@see PermissionGroup#permissionGroupCamera */
		permissionCamera(PermissionGroup.permissionGroupCamera),

		/** @see #permissionAccessCoarseLocation */
		permissionAccessFineLocation(PermissionGroup.permissionGroupLocation),
		/** @see #permissionAccessFineLocation */
		permissionAccessCoarseLocation(PermissionGroup.permissionGroupLocation);

		private final PermissionGroup group;

		private Permission(PermissionGroup group)
		{
			this.group = group;
		}

		/**
		 * Returns null when the group cannot be loaded, its label is empty, or loading it throws.
		 * getLabel then uses the permission name instead.
		 */
		private final String getGroupLabel(Context ctx)
		{
			PackageManager pm = AndroidAppUtils.getPackageManager(ctx);
			PermissionGroupInfo pgi = getGroupInfo(pm);
			String groupName = null;

			if (pgi != null)
			{
				try
				{
					CharSequence label = pgi.loadLabel(pm);

					if (label.length() > 0)
					{
						groupName = label.toString();
					}
				}
				catch(Exception e)
				{
					ParserDebug.logInfo(PermissionUtils.class, e);
				}
			}

			return groupName;
		}

        private final PermissionGroupInfo getGroupInfo(final PackageManager pm)
        {
            PermissionGroupInfo info = null;

            if (pm != null)
            {
                String groupName = getGroupName();
                if (groupName != null)
                {
                    info = loadGroupInfo(pm, groupName);
                }
            }

            return info;
        }


        /**
         * Lookup failures are logged and turned into null, so callers only need to check for null.
         * It is static so loadGroupInfos can reuse it for plain group names.
         */
        private static final PermissionGroupInfo loadGroupInfo(PackageManager pm, String groupName)
        {
            PermissionGroupInfo info = null;

            try
            {
                info = pm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
            }
            catch (Exception e)
            {
                ParserDebug.logInfo(PermissionUtils.class, e);

            }
            return info;
        }


		/** Get Permission names for specified enums
		@return Permission names, or null if permissions is null */
		public static final List<String> namesOf(List<Permission> permissions)
		{
			List<String> permissionNames = null;

			if (permissions != null)
			{
				permissionNames = new ArrayList<String>();
				for (Permission p : permissions)
				{
					if (p != null)
					{
						permissionNames.add(p.getPermissionName());
					}
				}
			}

			return permissionNames;
		}

		/** Get Permission names for specified enums
		@return Permission names, or null if permissions is null
		@see #namesOf(List) */
		public static final List<String> toNames(Permission... permissions)
		{
			List<String> permissionNames = null;

			if (permissions != null)
			{
				permissionNames = new ArrayList<String>();
				for (Permission p : permissions)
				{
					if (p != null)
					{
						permissionNames.add(p.getPermissionName());
					}
				}
			}

			return permissionNames;
		}

		/**
		 * The match ignores case. Null, empty or unknown names give null.
		 */
		public static final Permission fromName(String permissionName)
		{
			Permission found = null;

			if (StringUtils.isEmpty(permissionName) == false)
			{
				for (Permission p : values())
				{
					if (permissionName.equalsIgnoreCase(p.getPermissionName()) == true)
					{
						found = p; break;
					}
				}
			}

			return found;
		}

		public final String getLabel(Context ctx)
		{
			String label = getGroupLabel(ctx);
			if (label == null)
			{
				label = getPermissionName();
			}
			return label;
		}

		public final String getPermissionName()
		{
			String name = null;

			switch (this)
			{
			case permissionReadExternalStorage:
				name = ((Build.VERSION.SDK_INT >= 16) ? "android.permission.READ_EXTERNAL_STORAGE" : "android.permission.WRITE_EXTERNAL_STORAGE");
				break;

			case permissionWriteExternalStorage:
				name = "android.permission.WRITE_EXTERNAL_STORAGE";
				break;

			case permissionCamera:
				name = "android.permission.CAMERA";
				break;

			case permissionAccessFineLocation:
				name = "android.permission.ACCESS_FINE_LOCATION";
				break;

			case permissionAccessCoarseLocation:
				name = "android.permission.ACCESS_COARSE_LOCATION";
				break;
			}

			return name;
		}

		public final String getGroupName()
		{
			return group.getGroupName();
		}

		/** @param showError - a Toast is only displayed if showError is true and there is an Activity parent Context */
		final boolean checkGranted(Context ctx, boolean showError)
		{
			boolean granted = hasPermission(ctx, getPermissionName());

			if (granted == false && showError == true)
			{
				Activity activity = ViewUtils.getActivity(ctx);
				if (activity != null)
				{
					ViewUtils.showToastText(activity, "Access denied: " + getLabel(ctx), Toast.LENGTH_LONG);
				}
			}

			return granted;
		}

		/** Check other Permissions (not including self) referencing the same permission group, if one is permitted already:
		Returns true if at least one permission in same group is permitted */
		final boolean isGroupGrantedElsewhere(Context ctx)
		{
			boolean isGranted = false;

			Permission[] permissions = values();
			if (ArrayUtils.isEmpty(permissions) == false)
			{
				for (Permission other : permissions)
				{
					if (other != this && other.group == this.group)
					{
						isGranted = other.checkGranted(ctx, false);
						if (isGranted == true) break;
					}
				}
			}

			return isGranted;
		}
	}

	/** Check the application for the specified Permission, without displaying an error */
	public static final boolean isPermissionGranted(Context context, Permission p)
	{
		return checkPermission(context, p, false);
	}

	/**
	@param showError - a Toast is displayed if showError and if an Activity is found for the context */
	public static final boolean checkPermission(Context context, Permission p, boolean showError)
	{
		return (p != null ? p.checkGranted(context, showError) : false);
	}

	/** Create a FieldDialog with a TextViewField.
	 @param permissionGroups - a List of Permission groups, which are not yet permitted.
	 The Permission labels from that list are listed in the dialog,
	 and their drawable icon.
	 @param titleResource - title
	 @param messageResource - main message
	 @param listTitleResource - message heading the list of affected Permissions
	 @returns a FieldDialog, if at least one Permission group is given and all texts exist, null otherwise */
	public static final FieldDialog createPermissionDialog(Context ctx, List<PermissionGroupInfo> permissionGroups, int titleResource, int messageResource, int listTitleResource)
	{
		FieldDialog dialog = null;

		PackageManager pm = AndroidAppUtils.getPackageManager(ctx);

		if (pm != null)
		{
			dialog = createDialog(ctx, pm, permissionGroups, titleResource, messageResource, listTitleResource);
		}

		return dialog;
	}

	/**
	@param permissionGroups - a List of Permission groups which are not yet permitted.
	The Permission labels from that list are listed in the dialog. */
	private static final FieldDialog createDialog(Context ctx, PackageManager pm, List<PermissionGroupInfo> permissionGroups, int titleResource, int messageResource, int listTitleResource)
	{
		FieldDialog dialog = null;

		// The three strings are resolved only to check that none is empty. populateDialog receives
		// the resource ids, not these strings.
		if (CollectionUtils.isNullOrEmpty(permissionGroups) == false)
		{
			String title = StringUtils.getResourceString(ctx, titleResource);
			String message = StringUtils.getResourceString(ctx, messageResource);
			String listTitle = StringUtils.getResourceString(ctx, listTitleResource);

			if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(message) && StringUtils.isNotEmpty(listTitle))
			{
				dialog = new FieldDialog();

				populateDialog(pm, dialog, permissionGroups, titleResource, messageResource, listTitleResource);
			}
		}

		return dialog;
	}

	/**
	@param permissionNames - a List of Permissions which are not yet permitted.
	The Permission labels from that list are listed in the dialog. */
	public static final FieldDialog createDialogForPermissions(Context ctx, List<String> permissionNames, int titleResource, int messageResource, int listTitleResource)
	{
		FieldDialog dialog = null;

		PackageManager pm = AndroidAppUtils.getPackageManager(ctx);

		if (pm != null)
		{
			// Unknown names and names without a group are dropped before the infos are loaded, so
			// the dialog can be null even for a non-empty name list.
			List<PermissionGroupInfo> permissionGroups = getPermissionGroupInfos(pm, permissionNames);
			dialog = createDialog(ctx, pm, permissionGroups, titleResource, messageResource, listTitleResource);
		}

		return dialog;
	}

    /**
     * @param permissionGroups - a List of Permission groups, which need to be permitted, but are not permitted. The list is emptied.
     * @param titleResource   - main title without list
     * @param messageResource - main message without list
     * @param listTitleResource - text describing the listed Permissions
     */
    private static final void populateDialog(final PackageManager pm, final FieldDialog dialog, List<PermissionGroupInfo> permissionGroups, int titleResource, int messageResource, int listTitleResource)
    {
        ((FieldDialog) dialog.useOkButtonText()
                .setMessageResId(listTitleResource)
                .useCancelButtonText()
        ).setTitleText(titleResource);

        TextViewField text1 = new TextViewField();
        text1.getHint().setResource(messageResource);
        dialog.addField(text1);

        // This consumes the caller's list from the front, so entries appear in list order and the
        // list is empty afterwards.
        while (permissionGroups.size() > 0)
        {
            PermissionGroupInfo permissionGroupInfo = permissionGroups.remove(0);
            TextViewField p = new TextViewField();
            p.setDrawable(permissionGroupInfo.icon).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            boolean labelHintOK = false;

            int labelResource = permissionGroupInfo.labelRes;
            if (labelResource != 0)
            {
                p.getHint().addResource(labelResource);
                labelHintOK = true;
            }
            else
            {
				String label = StringUtils.toStringOrNull(permissionGroupInfo.loadLabel(pm));
				if (StringUtils.isNotEmpty(label))
				{
					p.getHint().addText(label);
					labelHintOK = true;
				}
			}

            // With a label present, the description is added in parentheses. A label "L" and
            // description "D" give "L (D)"; without a label only "D" is shown.
            int descriptionResource = permissionGroupInfo.descriptionRes;
            if (descriptionResource != 0)
            {
				if (labelHintOK == false)
				{
					p.getHint().addResource(descriptionResource);
				}
				else {
					p.getHint().addText(" (").addResource(descriptionResource).addText(")");
				}
			}
			else {
				String description = StringUtils.toStringOrNull(permissionGroupInfo.loadDescription(pm));
				if (labelHintOK == false)
				{
					p.getHint().addText(description);
				}
				else {
					p.getHint().addText(" (").addText(description).addText(")");
				}
			}

            dialog.addField(p);
        }
    }

	/**
	@param names - an optional List - set to null for a new List
	@return the input or a new List containing collected additional PermissionGroups, which need to be permitted */
	private static final List<String> addRationaleNames(List<String> names, Activity activity, EnumSet<Permission> permissions)
	{
		if (CollectionUtils.isNullOrEmpty(permissions) == true)
		{
			return names;
		}

		for (Permission p : permissions)
		{
			boolean isGranted = p.checkGranted(activity, false);
			boolean shouldAdd = (isGranted == false && activity.shouldShowRequestPermissionRationale(p.getPermissionName()) == true);

			// A group is added only if the permission is not granted, the system wants a rationale
			// for it, and no other permission of the same group is granted.
			if (shouldAdd == true)
			{
				// Skip it, if a different permission of the same group is permitted:
				shouldAdd = (p.isGroupGrantedElsewhere(activity) == false);
				if (shouldAdd == true)
				{
					String name = p.getGroupName();

					// This check keeps each group name to a single entry.
					if ((StringUtils.isNotEmpty(name) == true) && (StringUtils.indexOfInList(names, name, true) < 0))
					{
						if (names == null) names = new ArrayList<String>();
						names.add(name);
					}
				}
			}
		}

		return names;
	}

	/** Get a List with app related Permission groups which need a rationale.
	 @return a List of PermissionGroupInfo objects for these Permissions, or null. */
    public static final List<PermissionGroupInfo> getPermissionGroups(Activity activity, EnumSet<Permission> permissions, EnumSet<Permission> randomPermissions)
    {
        // Null when there is no package manager, when both sets are empty, below API 23, or when
        // no group qualifies.
        List<PermissionGroupInfo> permissionGroups = null;

        PackageManager pm = AndroidAppUtils.getPackageManager(activity);

        if (pm != null)
        {
            List<String> permissionNames = collectRationalePermissions(activity, permissions, randomPermissions);

            permissionGroups = (permissionNames != null ? loadGroupInfos(pm, permissionNames) : null);
        }

        return permissionGroups;
    }

	/** Get a List of all PermissionGroups of both sets, which need a rationale
	@return List<String> - containing all group names, which need Rationale for starting an Android 6+ Permission Request */
	private static final List<String> collectRationalePermissions(Activity activity, EnumSet<Permission> permissions, EnumSet<Permission> randomPermissions)
	{
		// Work is skipped only when both sets are null or empty.
		boolean noPermissions = CollectionUtils.isNullOrEmpty(permissions);
		if (noPermissions == true)
		{
			noPermissions = CollectionUtils.isNullOrEmpty(randomPermissions);
		}

		List<String> notPermitted = null;

		if (noPermissions == false && Build.VERSION.SDK_INT >= 23)
		{
			// The inner call's result is passed into the outer one, so both sets accumulate into
			// one list without duplicate groups.
			notPermitted = addRationaleNames(addRationaleNames(null, activity, permissions), activity, randomPermissions);
		}

		return notPermitted;
	}

	/**
	@param context package Context
	@return notGranted List filtering out the names,
	which have permitted == PackageManager.PERMISSION_GRANTED (0). */
	private static final List<String> filterUngranted(Context context, List<String> names)
	{
		boolean isEmpty = CollectionUtils.isNullOrEmpty(names);
		List<String> notGranted = null;

		if (isEmpty == false)
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				for (String name : names)
				{
					if (StringUtils.isNotEmpty(name) == true
					 && hasPermission(context, name) == false
					 && StringUtils.indexOfInList(notGranted, name, true) < 0)
					{
						if (notGranted == null) notGranted = new ArrayList<String>();
						notGranted.add(name);
					}
				}
			}
		}

		return notGranted;
	}

	private static final List<PermissionGroupInfo> getPermissionGroupInfos(PackageManager pm, List<String> permissionNames)
	{
		List<PermissionGroupInfo> permissionGroupInfos = null;

		// Null when no name maps to a known group, and then no infos are loaded.
		List<String> groupNames = getGroupNames(permissionNames);

		if (groupNames != null)
		{
			permissionGroupInfos = loadGroupInfos(pm, groupNames);
		}

		return permissionGroupInfos;
	}

	/** Reduce Permission names to their group names.
	@return a new List of names */
	private static final List<String> getGroupNames(List<String> permissionNames)
	{
		List<String> groupNames = null;

		for (String permissionName : permissionNames)
		{
			Permission p = Permission.fromName(permissionName);

			if (p != null)
			{
				String groupName = p.getGroupName();

				if (StringUtils.isNotEmpty(groupName) == true)
				{
					if (groupNames == null) groupNames = new ArrayList<String>();
					if (groupNames.contains(groupName) == false)
					{
						groupNames.add(groupName);
					}
				}
			}
		}

		return groupNames;
	}

	/** @param pm - PackageManager
	@return permissionGroups - new List */
	private static final List<PermissionGroupInfo> loadGroupInfos(PackageManager pm, List<String> groupNames)
	{
		List<PermissionGroupInfo> permissionGroups = null;

		for (String groupName : groupNames)
		{
			PermissionGroupInfo pgi = Permission.loadGroupInfo(pm, groupName);
			if (pgi != null)
			{
				if (permissionGroups == null) permissionGroups = new ArrayList<PermissionGroupInfo>();
				permissionGroups.add(pgi);
			}
		}

		return permissionGroups;
	}

	/**
	 @param permissions - names (Strings)
	 @param grantResults - results associated to the permissions by their common index
	 @return a List with the Permissions, which have not been granted, or null if there are none. */
	public static final List<String> getDeniedPermissions(String[] permissions, int[] grantResults)
	{
		// The loop runs to the longer array. A name without a matching result counts as denied.
		// For example, names A,B,C with results GRANTED,DENIED give B and C.
		int resultsSize = (grantResults == null ? 0 : grantResults.length);
		int maxCount = Math.max(ArrayUtils.sizeOf(permissions), resultsSize);

		List<String> denied = null;

		for (int i = 0; i< maxCount; i++)
		{
			boolean grantResult = (i < resultsSize && isGranted(grantResults[i]));

			if (grantResult == false)
			{
				String permissionName = ArrayUtils.getOrNull(permissions, i);
				if (StringUtils.isNotEmpty(permissionName) == true)
				{
					if (denied == null) denied = new ArrayList<String>();
					if (denied.contains(permissionName) == false)
					{
						denied.add(permissionName);
					}
				}
			}
		}

		return denied;
	}
}
