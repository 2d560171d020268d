/*
 * Passes the given String array straight to the RecordBase constructor and adds nothing else.
 */
package app.article;

final class StringArray extends RecordBase
{
	StringArray(String[] values)
	{
		super(values);
	}
}
