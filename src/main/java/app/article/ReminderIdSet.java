/*
 * Concrete reminder record that only forwards its arguments to the base.
 */
package app.article;

final class ReminderIdSet extends ReminderIdBase
{
    ReminderIdSet(String[] args)
    {
        super(args);
    }
}
