/*
 * Concrete event whose text setters turn empty strings into null, so each text field ends up
 * either null or non-empty. The full constructor lets EventBase copy every value unchanged, then
 * passes each of the twelve text fields through these setters. Stored values are therefore
 * normalized the same way as values set later through the setters. Non-text fields such as times,
 * lists, the recurrence and the flags are kept as given.
 */
package jp.co.gartalin.refills;

import android.text.TextUtils;

import java.util.List;

public final class Event extends EventBase {
    /**
     * EventBase() has already reset every field; the text fields are set to null again here,
     * leaving an event with no text, zero times and all flags false.
     */
    public Event() {
        title              = null;
        location           = null;
        description        = null;
        recurrenceDate     = null;
        exceptionRule      = null;
        exceptionDate      = null;
        duration           = null;
        timeZone           = null;
        syncId             = null;
        organizer          = null;
        syncAccount        = null;
        syncAccountType    = null;
    }

    public Event(final long eventId, final String title,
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
            final String syncAccountType)
    {
        // The superclass assigns fields directly and calls no setter, so the empty-to-null rule is
        // applied only by the setter calls that follow. Without them, empty strings would be
        // stored as they are.
        super(eventId, title, location, description, start, end, attendees,
                reminders, recurrence, recurrenceDate, exceptionRule,
                exceptionDate, allDay, duration, timeZone, visibility,
                transparency, hasAlarm, hasAttendeeData, calendarId,
                calendarColor, guestsCanModify, guestsCanInviteOthers,
                guestsCanSeeGuests, syncId, organizer, syncAccount,
                syncAccountType);

        // Each call reads its constructor argument, not the stored field, so the result matches
        // setting the field from scratch: title "" becomes null, while "Lunch" stays "Lunch".
        setTitle(title);
        setLocation(location);
        setDescription(description);
        setRecurrenceDate(recurrenceDate);
        setExceptionRule(exceptionRule);
        setExceptionDate(exceptionDate);
        setDuration(duration);
        setTimeZone(timeZone);
        setSyncId(syncId);
        setOrganizer(organizer);
        setSyncAccount(syncAccount);
        setSyncAccountType(syncAccountType);
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so a string of only spaces
     * such as " " is kept as it is.
     */
    @Override
    public final void setTitle(String title) {
        this.title = (TextUtils.isEmpty(title)) ? (null) : (title);
    }

    @Override
    public final void setLocation(String location) {
        this.location = (TextUtils.isEmpty(location)) ? (null) : (location);
    }

    @Override
    public final void setDescription(String description) {
        this.description = (TextUtils.isEmpty(description)) ? (null) : (description);
    }

    @Override
    public final void setRecurrenceDate(String recurrenceDate) {
        this.recurrenceDate = (TextUtils.isEmpty(recurrenceDate)) ? (null) : (recurrenceDate);
    }

    @Override
    public final void setExceptionRule(String exceptionRule) {
        this.exceptionRule = (TextUtils.isEmpty(exceptionRule)) ? (null) : (exceptionRule);
    }

    @Override
    public final void setExceptionDate(String exceptionDate) {
        this.exceptionDate = (TextUtils.isEmpty(exceptionDate)) ? (null) : (exceptionDate);
    }

    @Override
    public final void setDuration(String duration) {
        this.duration = (TextUtils.isEmpty(duration)) ? (null) : (duration);
    }

    @Override
    public final void setTimeZone(String timeZone) {
        this.timeZone = (TextUtils.isEmpty(timeZone)) ? (null) : (timeZone);
    }

    @Override
    public final void setSyncId(String syncId) {
        this.syncId = (TextUtils.isEmpty(syncId)) ? (null) : (syncId);
    }

    @Override
    public final void setOrganizer(String organizer) {
        this.organizer = (TextUtils.isEmpty(organizer)) ? (null) : (organizer);
    }

    @Override
    public final void setSyncAccount(String syncAccount) {
        this.syncAccount = (TextUtils.isEmpty(syncAccount)) ? (null) : (syncAccount);
    }

    @Override
    public final void setSyncAccountType(String syncAccountType) {
        this.syncAccountType = (TextUtils.isEmpty(syncAccountType)) ? (null) : (syncAccountType);
    }
}
