package jp.co.gartalin.refills;

/**
 * A task list. GoogleTaskStore reads and writes the Google Tasks names, ContentTaskStore title
 * and order; both share id.
 */
public class GoogleTaskList {
    public long    id               = 0;

    public String  googleTaskListId = null;
    public String  taskKind         = null;
    public String  selfLink         = null;
    public String  name             = null;
    public String  tag              = null;
    public int     taskListOrder    = 0;
    public boolean orderChanged     = false;
    public boolean deleteCompleted  = false;
    public boolean updateFlag       = false;
    public boolean deleted          = false;

    public String  title            = null;
    public int     order            = 0;
}
