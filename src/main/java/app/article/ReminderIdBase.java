/*
 * Base for reminder records built from string arguments, with a nested type that maps one argument
 * to a reminder kind by a case-insensitive tag match and falls back to an unknown kind.
 */
package app.article;

import app.core.events.CodedEnum;
import app.util.ArrayUtils;
import app.util.StringUtils;

abstract class ReminderIdBase<Identifier extends CodedEnum> extends RecordBase<Identifier>
{
    protected ReminderIdBase(String[] args)
    {
        super(args);
    }

    enum ReminderType
    {
        stUnknown(null),
        stL("L"),
        st1("1"),
        st2("2"),
        st3("3");

        private final String tag;

        ReminderType(String tag)
        {
            this.tag = tag;
        }

        /**
         * Scans the constants in declaration order and returns the first whose tag matches, or
         * stUnknown when none does.
         */
        private static ReminderType matchValue(String value)
        {
            ReminderType match = ReminderType.stUnknown;
            boolean found = false;
            int i = 0;
            ReminderType[] list = values();
            while (!found && (i < list.length))
            {
                if (StringUtils.equalsIgnoreCase(value, list[i].tag))
                {
                    match = list[i];
                    found = true;
                    break;
                }

                ++i;
            }

            return match;
        }

        static ReminderType fromArgs(String[] args)
        {
            // Reads the argument at index bsSetReminder's code minus one.
            return matchValue(ArrayUtils.getOrNull(args, BsCommand.bsSetReminder.getCode() - 1));
        }
    }
}
