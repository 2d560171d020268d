/*
 * Builds records from arrays of source strings, which the constructor hands unchanged to
 * RecordBase. The nested enum maps a category code to a constant by scanning its constants in
 * declaration order, comparing case-insensitively, and falls back to ctUnknown when nothing
 * matches.
 */
package app.article;

import app.core.events.CodedEnum;
import app.util.ArrayUtils;
import app.util.StringUtils;

/**
 * @param <Identifier> Identifier type.
 */
abstract class IdentifierMappingBase<Identifier extends CodedEnum> extends RecordBase<Identifier> {

	/**
	 * New instance initialized with record data.
	 * 
	 * @param strings Source data strings.
	 */
	protected IdentifierMappingBase(String[] strings) {
		super(strings);
	}

	enum ArticleCategory {
		ctUnknown(null),
		ctMaterial1(""), //$NON-NLS-1$
		ctMaterial2(""), //$NON-NLS-1$
		ctSubjectCharacteristics("4000"), //$NON-NLS-1$
		ctArticleWorkingHours("ARBA"), //$NON-NLS-1$
		ctCapacityWorkingHours("ARBS"), //$NON-NLS-1$
		ctTiling("BAUF"), //$NON-NLS-1$
		ctHazardousMaterialGgvs("BAUG"), //$NON-NLS-1$
		ctHazardousMaterialVbf("BAUV"), //$NON-NLS-1$
		ctCustomsTariffNumber("INST"), //$NON-NLS-1$
		;

		private final String code;

		private ArticleCategory(String code) {
			this.code = code;
		}

		private static final ArticleCategory fromCode(String code) {
			final ArticleCategory[] categories = ArticleCategory.values();
			boolean found = false;
			int index = 0;
			// The scan stops at the first match, so if two constants share a code, the one
			// declared earlier always wins.
			while (!found && (index < categories.length)) {
				if (StringUtils.equalsIgnoreCase(code, categories[index].code)) {
					found = true;
				} else {
					index++;
				}
			}
			// If no constant matches, index equals categories.length, so ctUnknown is returned
			// instead of reading past the array.
			return found ? categories[index] : ArticleCategory.ctUnknown;
		}

		static final ArticleCategory fromStrings(final String[] strings) {
			// The index into strings comes from ReminderType.bsUsageReminder's code, and
			// ArrayUtils.getOrNull supplies the category code to look up.
			return fromCode(ArrayUtils.getOrNull(strings, ReminderType.bsUsageReminder.getCode()));
		}
	}
}
