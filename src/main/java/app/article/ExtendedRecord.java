/*
 * Record over a string array that takes all its behaviour from ReminderIdBase.
 */
package app.article;

final class ExtendedRecord extends ReminderIdBase {
	ExtendedRecord(String[] source) {
		super(source);
	}
}
