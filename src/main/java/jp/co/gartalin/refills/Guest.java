package jp.co.gartalin.refills;

/**
 * An event's guest; EventBase.countAttendees reads its status.
 */
public class Guest {
    public int status = 0;
}
