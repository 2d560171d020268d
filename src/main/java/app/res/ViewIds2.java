/*
 * Holds four integer identifier constants, named for new-project, rename, actions and sort
 * requests.
 */
package app.res;

public final class ViewIds2
{
    public static final int requestNewProject = 2131361813;
    public static final int requestRename = 2131361814;
    public static final int requestActions = 2131361815;
    public static final int requestSort = 2131361816;
}
