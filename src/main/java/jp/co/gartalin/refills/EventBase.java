/*
 * Plain data holder for a calendar event, with public fields for the time range, recurrence,
 * attendee and reminder lists, visibility, calendar and sync identifiers. Both constructors assign
 * fields directly and never call the setters, so subclasses that override the setters must apply
 * their own rules after construction. equals and hashCode use the same full set of fields, so two
 * instances with equal contents act as the same key in hash-based collections. clone gives a
 * shallow copy, countAttendees counts guests by status, and toString builds a debug string that
 * caps long lists.
 */
package jp.co.gartalin.refills;

import java.util.List;

public abstract class EventBase implements Cloneable {
    /**
     * Every constructor here assigns each field, so these initial values never survive
     * construction. The no-arg constructor, for example, sets eventId to 0 rather than -1 and both
     * guest permission flags to false rather than true.
     */
    public long                   eventId            = -1;
    public String                 title              = null;
    public String                 location           = null;
    public String                 description        = null;
    public long                   start              = 0;
    public long                   end                = 0;
    /**
     * May be null, which equals, hashCode, countAttendees and toString all handle; when present it
     * is compared element by element in equals.
     */
    public List<Guest>            attendees          = null;
    public List<Reminder>         reminders          = null;
    /**
     * Any Recurrence implementation; equals and hashCode rely on that type's own equals and
     * hashCode.
     */
    public Recurrence             recurrence         = null;
    public String                 recurrenceDate     = null;
    public String                 exceptionRule      = null;
    public String                 exceptionDate      = null;
    public boolean                allDay             = false;
    public String                 duration           = null;
    public String                 timeZone           = null;
    public int                    visibility         = 0;
    public int                    transparency       = 0;
    public boolean                hasAlarm           = false;
    public boolean                hasAttendeeData    = false;
    public long                   calendarId         = 0;
    public long                   calendarColor      = 0;
    public boolean                guestsCanModify    = false;
    public boolean                guestsCanInviteOthers    = true;
    public boolean                guestsCanSeeGuests    = true;
    public String                 syncId             = null;
    public String                 organizer          = null;
    public String                 syncAccount        = null;
    public String                 syncAccountType    = null;

    /**
     * Leaves a blank event: all strings, lists and the recurrence null, every number 0 and every
     * boolean false.
     */
    public EventBase() {
        eventId            = 0L;
        title              = null;
        location           = null;
        description        = null;
        start              = 0L;
        end                = 0L;
        attendees          = null;
        reminders          = null;
        recurrence         = null;
        recurrenceDate     = null;
        exceptionRule      = null;
        exceptionDate      = null;
        allDay             = false;
        duration           = null;
        timeZone           = null;
        visibility         = 0;
        transparency       = 0;
        hasAlarm           = false;
        hasAttendeeData    = false;
        calendarId         = 0L;
        calendarColor      = 0L;
        guestsCanModify    = false;
        guestsCanInviteOthers    = false;
        guestsCanSeeGuests    = false;
        syncId             = null;
        organizer          = null;
        syncAccount        = null;
        syncAccountType    = null;
    }

    /**
     * Stores each argument as given, with no null checks. The attendee and reminder lists and the
     * recurrence object are shared with the caller by reference, so later changes the caller makes
     * to them show through this event.
     */
    public EventBase(final long eventId, final String title,
                     final String location, final String description,
                     final long start, final long end, final List<Guest> attendees,
                     final List<Reminder> reminders, final Recurrence recurrence,
                     final String recurrenceDate, final String exceptionRule,
                     final String exceptionDate, final boolean allDay,
                     final String duration, final String timeZone,
                     final int visibility, final int transparency,
                     final boolean hasAlarm, final boolean hasAttendeeData,
                     final long calendarId, final long calendarColor,
                     final boolean guestsCanModify, final boolean guestsCanInviteOthers,
                     final boolean guestsCanSeeGuests, final String syncId,
                     final String organizer, final String syncAccount,
                     final String syncAccountType) {
        this.eventId            = eventId;
        this.title              = title;
        this.location           = location;
        this.description        = description;
        this.start              = start;
        this.end                = end;
        this.attendees          = attendees;
        this.reminders          = reminders;
        this.recurrence         = recurrence;
        this.recurrenceDate     = recurrenceDate;
        this.exceptionRule      = exceptionRule;
        this.exceptionDate      = exceptionDate;
        this.allDay             = allDay;
        this.duration           = duration;
        this.timeZone           = timeZone;
        this.visibility         = visibility;
        this.transparency       = transparency;
        this.hasAlarm           = hasAlarm;
        this.hasAttendeeData    = hasAttendeeData;
        this.calendarId         = calendarId;
        this.calendarColor      = calendarColor;
        this.guestsCanModify    = guestsCanModify;
        this.guestsCanInviteOthers    = guestsCanInviteOthers;
        this.guestsCanSeeGuests    = guestsCanSeeGuests;
        this.syncId             = syncId;
        this.organizer          = organizer;
        this.syncAccount        = syncAccount;
        this.syncAccountType    = syncAccountType;
    }

    /**
     * Each setter in this class stores its value unchanged, including null and empty strings;
     * Event overrides all of them to turn empty strings into null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Object.clone copies field values one by one, so the copy is shallow and shares attendees,
     * reminders and recurrence with the original. Because the class implements Cloneable,
     * Object.clone does not throw here. The result has the same runtime class as this object, so
     * an Event clones to an Event.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setRecurrenceDate(String recurrenceDate) {
        this.recurrenceDate = recurrenceDate;
    }

    public void setExceptionRule(String exceptionRule) {
        this.exceptionRule = exceptionRule;
    }

    /**
     * Accepts any EventBase, so instances of different subclasses are equal when every field
     * matches. Strings, lists and the recurrence are compared null-safely: two nulls match, null
     * against a value does not, and otherwise the object's own equals decides. List equality
     * depends on element order and on the element types' equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof EventBase))
            return false;
        EventBase other = (EventBase) obj;
        // Primitive fields are compared with != and the checks stop at the first difference. Their
        // order affects only how soon a mismatch is found, not the result.
        if (allDay != other.allDay)
            return false;
        if (attendees == null) {
            if (other.attendees != null)
                return false;
        } else if (!attendees.equals(other.attendees))
            return false;
        if (calendarColor != other.calendarColor)
            return false;
        if (calendarId != other.calendarId)
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (duration == null) {
            if (other.duration != null)
                return false;
        } else if (!duration.equals(other.duration))
            return false;
        if (end != other.end)
            return false;
        if (eventId != other.eventId)
            return false;
        if (exceptionDate == null) {
            if (other.exceptionDate != null)
                return false;
        } else if (!exceptionDate.equals(other.exceptionDate))
            return false;
        if (exceptionRule == null) {
            if (other.exceptionRule != null)
                return false;
        } else if (!exceptionRule.equals(other.exceptionRule))
            return false;
        if (guestsCanInviteOthers != other.guestsCanInviteOthers)
            return false;
        if (guestsCanModify != other.guestsCanModify)
            return false;
        if (guestsCanSeeGuests != other.guestsCanSeeGuests)
            return false;
        if (hasAlarm != other.hasAlarm)
            return false;
        if (hasAttendeeData != other.hasAttendeeData)
            return false;
        if (location == null) {
            if (other.location != null)
                return false;
        } else if (!location.equals(other.location))
            return false;
        if (organizer == null) {
            if (other.organizer != null)
                return false;
        } else if (!organizer.equals(other.organizer))
            return false;
        if (recurrenceDate == null) {
            if (other.recurrenceDate != null)
                return false;
        } else if (!recurrenceDate.equals(other.recurrenceDate))
            return false;
        if (recurrence == null) {
            if (other.recurrence != null)
                return false;
        } else if (!recurrence.equals(other.recurrence))
            return false;
        if (reminders == null) {
            if (other.reminders != null)
                return false;
        } else if (!reminders.equals(other.reminders))
            return false;
        if (start != other.start)
            return false;
        if (syncAccount == null) {
            if (other.syncAccount != null)
                return false;
        } else if (!syncAccount.equals(other.syncAccount))
            return false;
        if (syncAccountType == null) {
            if (other.syncAccountType != null)
                return false;
        } else if (!syncAccountType.equals(other.syncAccountType))
            return false;
        if (syncId == null) {
            if (other.syncId != null)
                return false;
        } else if (!syncId.equals(other.syncId))
            return false;
        if (timeZone == null) {
            if (other.timeZone != null)
                return false;
        } else if (!timeZone.equals(other.timeZone))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (transparency != other.transparency)
            return false;
        if (visibility != other.visibility)
            return false;
        return true;
    }

    public void setExceptionDate(String exceptionDate) {
        this.exceptionDate = exceptionDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Mixes the same fields that equals compares using the usual multiply-by-31 scheme, so equal
     * events give equal hashes. Booleans map to 1231 or 1237. Each long is folded into an int by
     * XORing its high and low halves: calendarId 0x100000002 gives 0x100000002 ^ 1 = 0x100000003,
     * whose low 32 bits are 3. Every public field feeds the hash, so changing a field while the
     * event is a key in a hash-based collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For allDay true, this first step gives 31 * 1 + 1231 = 1262.
        result = prime * result + (allDay ? 1231 : 1237);
        result = prime * result + ((attendees == null) ? 0 : attendees.hashCode());
        result = prime * result + (int) (calendarColor ^ (calendarColor >>> 32));
        result = prime * result + (int) (calendarId ^ (calendarId >>> 32));
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((duration == null) ? 0 : duration.hashCode());
        result = prime * result + (int) (end ^ (end >>> 32));
        result = prime * result + (int) (eventId ^ (eventId >>> 32));
        result = prime * result + ((exceptionDate == null) ? 0 : exceptionDate.hashCode());
        result = prime * result + ((exceptionRule == null) ? 0 : exceptionRule.hashCode());
        result = prime * result + (guestsCanInviteOthers ? 1231 : 1237);
        result = prime * result + (guestsCanModify ? 1231 : 1237);
        result = prime * result + (guestsCanSeeGuests ? 1231 : 1237);
        result = prime * result + (hasAlarm ? 1231 : 1237);
        result = prime * result + (hasAttendeeData ? 1231 : 1237);
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((organizer == null) ? 0 : organizer.hashCode());
        result = prime * result + ((recurrenceDate == null) ? 0 : recurrenceDate.hashCode());
        result = prime * result + ((recurrence == null) ? 0 : recurrence.hashCode());
        result = prime * result + ((reminders == null) ? 0 : reminders.hashCode());
        result = prime * result + (int) (start ^ (start >>> 32));
        result = prime * result + ((syncAccount == null) ? 0 : syncAccount.hashCode());
        result = prime * result + ((syncAccountType == null) ? 0 : syncAccountType.hashCode());
        result = prime * result + ((syncId == null) ? 0 : syncId.hashCode());
        result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + transparency;
        result = prime * result + visibility;
        return result;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setSyncAccount(String syncAccount) {
        this.syncAccount = syncAccount;
    }

    public void setSyncAccountType(String syncAccountType) {
        this.syncAccountType = syncAccountType;
    }

    /**
     * Returns 0 for a null list. The loop reads status from each guest directly, so a null element
     * throws; for statuses 0, 2 and 4 the result is 2.
     */
    public final int countAttendees() {
        if (this.attendees == null) {
            return 0;
        }
        int count = 0;
        for (Guest curGuest : this.attendees) {
            // Only guests with status 0, 1, 3 or 4 are counted.
            switch (curGuest.status) {
                case 0:
                case 1:
                case 3:
                case 4:
                    count++;
                    break;
            }
        }
        return count;
    }

    /**
     * Builds a one-line debug string with fields in alphabetical order of their labels. The labels
     * carry an m prefix, and recurrence is printed under mRecurrenceRule, so the text does not
     * match the field names exactly.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Event ["); //$NON-NLS-1$
        sb.append("mAllDay="); //$NON-NLS-1$
        sb.append(this.allDay);
        sb.append(", mAttendees="); //$NON-NLS-1$
        // subList keeps at most the first 100 attendees, and Math.min keeps a shorter list whole
        // so subList never runs past the end; a null list is appended as the text null.
        sb.append(this.attendees != null ? this.attendees.subList(0, Math.min(this.attendees.size(), 100)) : null);
        sb.append(", mCalendarColor="); //$NON-NLS-1$
        sb.append(this.calendarColor);
        sb.append(", mCalendarId="); //$NON-NLS-1$
        sb.append(this.calendarId);
        sb.append(", mDescription="); //$NON-NLS-1$
        sb.append(this.description);
        sb.append(", mDuration="); //$NON-NLS-1$
        sb.append(this.duration);
        sb.append(", mEnd="); //$NON-NLS-1$
        sb.append(this.end);
        sb.append(", mEventId="); //$NON-NLS-1$
        sb.append(this.eventId);
        sb.append(", mExceptionDate="); //$NON-NLS-1$
        sb.append(this.exceptionDate);
        sb.append(", mExceptionRule="); //$NON-NLS-1$
        sb.append(this.exceptionRule);
        sb.append(", mGuestsCanInviteOthers="); //$NON-NLS-1$
        sb.append(this.guestsCanInviteOthers);
        sb.append(", mGuestsCanModify="); //$NON-NLS-1$
        sb.append(this.guestsCanModify);
        sb.append(", mGuestsCanSeeGuests="); //$NON-NLS-1$
        sb.append(this.guestsCanSeeGuests);
        sb.append(", mHasAlarm="); //$NON-NLS-1$
        sb.append(this.hasAlarm);
        sb.append(", mHasAttendeeData="); //$NON-NLS-1$
        sb.append(this.hasAttendeeData);
        sb.append(", mLocation="); //$NON-NLS-1$
        sb.append(this.location);
        sb.append(", mOrganizer="); //$NON-NLS-1$
        sb.append(this.organizer);
        sb.append(", mRecurrenceDate="); //$NON-NLS-1$
        sb.append(this.recurrenceDate);
        sb.append(", mRecurrenceRule="); //$NON-NLS-1$
        sb.append(this.recurrence);
        sb.append(", mReminders="); //$NON-NLS-1$
        sb.append(this.reminders != null ? this.reminders.subList(0, Math.min(this.reminders.size(), 100)) : null);
        sb.append(", mStart="); //$NON-NLS-1$
        sb.append(this.start);
        sb.append(", mSyncAccount="); //$NON-NLS-1$
        sb.append(this.syncAccount);
        sb.append(", mSyncAccountType="); //$NON-NLS-1$
        sb.append(this.syncAccountType);
        sb.append(", mSyncId="); //$NON-NLS-1$
        sb.append(this.syncId);
        sb.append(", mTimeZone="); //$NON-NLS-1$
        sb.append(this.timeZone);
        sb.append(", mTitle="); //$NON-NLS-1$
        sb.append(this.title);
        sb.append(", mTransparency="); //$NON-NLS-1$
        sb.append(this.transparency);
        sb.append(", mVisibility="); //$NON-NLS-1$
        sb.append(this.visibility);
        sb.append("]"); //$NON-NLS-1$
        return sb.toString();
    }
}
