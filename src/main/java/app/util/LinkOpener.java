/*
 * Decides how a link URL is handled. handleUrl passes mailto links, PDF links and any URL that
 * matches no allowed prefix or pattern to IntentLauncher, and then returns false. For URLs that
 * match an allowed entry it returns true without opening anything. Setters chain and configure the
 * interceptor, the allowed prefixes, the title resource and the subpage type. subpageShown records
 * a hand-off made while browserOnly was set.
 */
package app.util;

import android.content.Context;

import de.zentedor.tools.ui.CsSubpageType;

import java.util.List;
import java.util.Locale;

public final class LinkOpener {

	public interface UrlInterceptor {
		public boolean allowUrl(Context context, String url);
	}

	private boolean openExternally = false;
	private String[][] allowedPrefixes = null;
	private List<List<String>> allowedPatterns = null;
	private boolean enabled = true;
	private boolean keepInApp = true;
	private Integer titleResId = null;
	private UrlInterceptor filter = null;
	private CsSubpageType subpageType;

	/**
	 * Set only by markSubpageShown, and only when a subpage type has been configured.
	 */
	private boolean subpageShown = false;

	private final void markSubpageShown(boolean shouldMark) {
		if(shouldMark && (subpageType != null))
			subpageShown = true;
	}

	private static final boolean containsAnyInList(List<List<String>> container, String value) {
		boolean containsAny = false;
		if(container == null)
			return false;
		for(List<String> stringList : container) {
			if(stringList == null)
				continue;
			for(String containing : stringList) {
				// Matches the entry as a substring anywhere in the address, not only at its start.
				if(value.contains(containing)) {
					containsAny = true;
					break;
				}
			}
			if(containsAny)
				break;
		}
		return containsAny;
	}

	private static final boolean containsAnyInArray(String[][] container, String value) {
		boolean containsAny = false;
		if(container == null)
			return false;
		for(String[] stringArray : container) {
			if(stringArray == null)
				continue;
			for(String containing : stringArray) {
				if(value.contains(containing)) {
					containsAny = true;
					break;
				}
			}
			if(containsAny)
				break;
		}
		return containsAny;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean handleUrl(Context baseContext, String strUrl, boolean browserOnly) {
		if(strUrl == null) {
			return false;
		}
		else if(baseContext != null) {
			// The interceptor is consulted only when the context is non-null; a false from it
			// stops all further handling.
			if((filter != null) && !filter.allowUrl(baseContext, strUrl))
				return false;
		}
		if(strUrl.startsWith("mailto:")) {
			IntentLauncher.openIntentUri(baseContext, strUrl);
			markSubpageShown(browserOnly);
			return false;
		}
		// A case-insensitive substring test, so ".pdf" anywhere in the URL, including its query,
		// counts.
		if(StringUtils.containsIgnoreCase(strUrl, ".pdf")) {
			IntentLauncher.openIntentUri(baseContext, strUrl);
			markSubpageShown(browserOnly);
			return false;
		}

		// With no prefixes or patterns configured, the result is openExternally alone and nothing
		// is opened.
		boolean allow = (allowedPrefixes == null) && (allowedPatterns == null);
		if(allow)
			return openExternally;
		// The lists are matched against this lower-cased copy, so only lower-case entries can
		// match.
		String lowerAddress = strUrl.toLowerCase(Locale.ENGLISH);
		allow = containsAnyInArray(allowedPrefixes, lowerAddress);
		if(!allow)
			allow = containsAnyInList(allowedPatterns, lowerAddress);
		if(allow)
			return true;
		// openExternally also keeps an unmatched URL from being passed to IntentLauncher.
		if(openExternally)
			return true;

		IntentLauncher.openIntentUri(baseContext, strUrl);
		markSubpageShown(browserOnly);
		return false;
	}

	public final LinkOpener disable() {
		enabled = false;
		return this;
	}

	public final int getTitleResId() {
		// 0 stands for no title; hasTitleResId tells the two cases apart.
		return (titleResId == null) ? 0 : titleResId;
	}

	public final CsSubpageType getSubpageType() {
		return subpageType;
	}

	public final boolean hasTitleResId() {
		return titleResId != null;
	}

	public final boolean isSubpageShown() {
		return subpageShown;
	}

	public final boolean isKeepInApp() {
		return keepInApp;
	}

	public final LinkOpener setFilter(UrlInterceptor filter) {
		this.filter = filter;
		return this;
	}

	public final LinkOpener setKeepInApp(boolean keepInApp) {
		this.keepInApp = keepInApp;
		return this;
	}

	public final LinkOpener setPatterns(String ... allowedPrefixes) {
		// Replaces any earlier prefixes and clears the pattern lists, so only these entries apply.
		this.allowedPrefixes = new String[][] { allowedPrefixes };
		allowedPatterns = null;
		return this;
	}

	public final LinkOpener setSubpageType(CsSubpageType subpageType) {
		this.subpageType = subpageType;
		return this;
	}

	public final LinkOpener setTitleResId(int titleResId) {
		this.titleResId = titleResId;
		return this;
	}

}
