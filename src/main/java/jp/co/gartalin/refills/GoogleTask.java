package jp.co.gartalin.refills;

/**
 * A task. GoogleTaskStore reads and writes the Google Tasks names, ContentTaskStore its own
 * (notes, hasDueDate, order); both share id, title, taskListId, dueDate, completed and hidden.
 */
public class GoogleTask {
    public long    id           = 0;
    public String  title        = null;
    public long    taskListId   = 0;
    public long    dueDate      = 0;
    public boolean completed    = false;
    public boolean hidden       = false;

    public String  googleTaskId = null;
    public String  taskKind     = null;
    public String  selfLink     = null;
    public String  tag          = null;
    public String  note         = null;
    public String  position     = null;
    public int     taskOrder    = 0;
    public String  updated      = null;
    public String  completeDate = null;
    public boolean dueFlag      = false;
    public boolean updateFlag   = false;
    public boolean deleted      = false;

    public String  notes        = null;
    public boolean hasDueDate   = false;
    public int     order        = 0;
}
