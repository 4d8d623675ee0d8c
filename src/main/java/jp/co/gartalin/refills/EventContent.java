/*
 * Mutable record for one event. It holds the same kind of values as EventBase plus an owner
 * account, self attendee status, calendar display name, color and a sync dirty flag, with three
 * inner classes for attendees, reminders and the recurrence rule. RecurrenceRule converts between
 * its fields and an iCalendar RRULE value: parse reads a string such as FREQ=WEEKLY;BYDAY=MO,FR
 * into the fields, and format writes them back in a fixed key order. The inner classes are
 * non-static, so each instance must be created through an enclosing EventContent, as in
 * content.new RecurrenceRule().
 */
package jp.co.gartalin.refills;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

public final class EventContent {
    public long                 eventId            = -1;
    public String               title              = null;
    public String               location           = null;
    public String               description        = null;
    public long                 start              = 0;
    public long                 end                = 0;
    /**
     * Within this class, Reminder refers to the inner class below rather than any package-level
     * type of that name.
     */
    public ArrayList<Attendee>  attendees          = null;
    public ArrayList<Reminder>  reminders          = null;
    public RecurrenceRule          recurrenceRule     = null;
    /**
     * Fields with no access modifier are package-private and can be read only from classes in this
     * package; the public ones can be used from anywhere.
     */
    String                        recurrenceDate     = null;
    String                        exceptionRule      = null;
    String                        exceptionDate      = null;
    public boolean              allDay             = false;
    String                        duration           = null;
    String                        timeZone           = null;
    int                           visibility         = 0;
    int                           transparency       = 0;
    boolean                       hasAlarm           = false;
    boolean                       hasAttendeeData    = false;
    public long                 calendarId         = 0;
    long                         calendarColor      = 0;
    boolean                       guestsCanModify    = false;
    boolean                       guestsCanInviteOthers    = true;
    boolean                       guestsCanSeeGuests    = true;
    public String               syncId             = null;
    String                        organizer          = null;
    public String               syncAccount        = null;
    public String               syncAccountType    = null;
    public String               ownerAccount       = null;
    public int                  selfAttendeeStatus    = 0;
    public String               calendarDisplayName    = null;
    /**
     * Starts as Color.BLACK rather than 0, so an unset color is opaque black.
     */
    public int                  color              = Color.BLACK;
    public boolean              syncDirty          = false;

    /**
     * Extends Guest and uses its inherited status field. Being an inner class, each attendee keeps
     * a reference to the EventContent that created it.
     */
    public final class Attendee extends Guest {
        public String               name               = null; //$NON-NLS-1$
        public String               email              = null; //$NON-NLS-1$
        public int                  relation           = 0;
        int                         type               = 0;

        public Attendee() {
        }

        /**
         * Every attendee built this way starts with status 0 and type 0; only the name, email and
         * relation come from the caller.
         */
        public Attendee(String name, String email, int relation) {
            this.name     = name;
            this.email    = email;
            this.status   = 0;
            this.relation = relation;
            this.type     = 0;
        }

        /**
         * This is the text EventContent.toString shows for each entry of attendees, since
         * ArrayList prints its elements through their toString.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Attendee ["); //$NON-NLS-1$
            sb.append("mEmail="); //$NON-NLS-1$
            sb.append(email);
            sb.append(", mName="); //$NON-NLS-1$
            sb.append(name);
            sb.append(", mRelation="); //$NON-NLS-1$
            sb.append(relation);
            sb.append(", mStatus="); //$NON-NLS-1$
            sb.append(status);
            sb.append(", mType="); //$NON-NLS-1$
            sb.append(type);
            sb.append("]"); //$NON-NLS-1$
            return sb.toString();
        }
    }

    /**
     * minutes and method are package-private and have no setters, so code outside this package can
     * set them only through the two-argument constructor.
     */
    public final class Reminder {
        int                         minutes            = 0;
        int                         method             = 0;

        public Reminder() {
        }

        public Reminder(int minutes, int method) {
            this.minutes = minutes;
            this.method  = method;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Reminder ["); //$NON-NLS-1$
            sb.append("mMethod="); //$NON-NLS-1$
            sb.append(method);
            sb.append(", mMinutes="); //$NON-NLS-1$
            sb.append(minutes);
            sb.append("]"); //$NON-NLS-1$
            return sb.toString();
        }
    }

    /**
     * Holds one recurrence rule split into fields. frequency is a code from 1 to 7, or 0 when
     * unset. dayNames and dayOffsets are parallel arrays for BYDAY, monthDays holds BYMONTHDAY
     * values, and until and weekStart keep their text as given.
     */
    public final class RecurrenceRule implements Recurrence {
        public int            frequency           = 0;
        String                weekStart           = null;
        public String[]       dayNames            = null;
        public int[]          dayOffsets          = null;
        public int[]          monthDays           = null;
        int                   count               = 0;
        public int            interval            = 0;
        String                until               = null;
        boolean               valid               = false;
        
        public RecurrenceRule() {
            super();
        }

        /**
         * count is not a parameter and is set to 0, so a rule built here has no COUNT part until
         * parse sets one.
         */
        public RecurrenceRule(int frequency, String weekStart,
                              String[] dayNames, int[] dayOffsets,
                              int[] monthDays, int interval, String until, boolean valid) {
            this.frequency = frequency;
            this.weekStart = weekStart;
            this.dayNames = dayNames;
            this.dayOffsets = dayOffsets;
            this.monthDays  = monthDays;
            this.count = 0;
            this.interval = interval;
            this.until = until;
            this.valid = valid;
        }

        /**
         * Writes keys in the fixed order FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY, BYMONTHDAY.
         * For example, frequency 6, interval 2, dayNames {"MO","FR"} and dayOffsets {1,-1} give
         * FREQ=MONTHLY;INTERVAL=2;BYDAY=1MO,-1FR.
         */
        public final String format() {
            StringBuilder sb = new StringBuilder();
            sb.append("FREQ="); //$NON-NLS-1$
            switch (this.frequency) {
                case 1:
                    sb.append("SECONDLY"); //$NON-NLS-1$
                    break;
                case 2:
                    sb.append("MINUTELY"); //$NON-NLS-1$
                    break;
                case 3:
                    sb.append("HOURLY"); //$NON-NLS-1$
                    break;
                case 4:
                    sb.append("DAILY"); //$NON-NLS-1$
                    break;
                case 5:
                    sb.append("WEEKLY"); //$NON-NLS-1$
                    break;
                case 6:
                    sb.append("MONTHLY"); //$NON-NLS-1$
                    break;
                case 7:
                    sb.append("YEARLY"); //$NON-NLS-1$
                    break;
                // A frequency outside 1 to 7, including the default 0, is written as
                // FREQ=FREQ_NONE, which parse then rejects by returning false.
                default:
                    sb.append("FREQ_NONE"); //$NON-NLS-1$
                    break;
            }

            if (!TextUtils.isEmpty(this.until)) {
                sb.append(";UNTIL="); //$NON-NLS-1$
                sb.append(this.until);
            }

            // count is written only when nonzero, and interval only when above 1, so an interval
            // of 0 or 1 leaves INTERVAL out.
            if (this.count != 0) {
                sb.append(";COUNT="); //$NON-NLS-1$
                sb.append(this.count);
            }

            if (this.interval > 1) {
                sb.append(";INTERVAL="); //$NON-NLS-1$
                sb.append(this.interval);
            }

            if (!TextUtils.isEmpty(this.weekStart)) {
                sb.append(";WKST="); //$NON-NLS-1$
                sb.append(this.weekStart);
            }

            if (null != this.dayNames && 0 < this.dayNames.length) {
                sb.append(";BYDAY="); //$NON-NLS-1$
                // The loop writes every day except the last followed by a comma, then writes the
                // last one alone, so no trailing comma appears; a one-element array skips the loop
                // entirely.
                for (int i = 0, length = this.dayNames.length - 1; i < length; i++) {
                    appendDay(sb, i);
                    sb.append(","); //$NON-NLS-1$
                }
                appendDay(sb, this.dayNames.length - 1);
            }
            
            if (null != this.monthDays && 0 < this.monthDays.length) {
                sb.append(";BYMONTHDAY="); //$NON-NLS-1$
                for (int i = 0, length = this.monthDays.length - 1; i < length; i++) {
                    sb.append(this.monthDays[i]);
                    sb.append(","); //$NON-NLS-1$
                }
                sb.append(this.monthDays[this.monthDays.length - 1]);
            }

            return sb.toString();
        }

        /**
         * Writes the offset only when dayOffsets exists and the entry is nonzero, then the day
         * name. When present, dayOffsets must be at least as long as dayNames, or the indexed read
         * throws.
         */
        private void appendDay(StringBuilder sb, int index) {
            if (null != this.dayOffsets) {
                if (0 != this.dayOffsets[index]) {
                    sb.append(this.dayOffsets[index]);
                }
            }
            sb.append(this.dayNames[index]);
        }


        /**
         * Returns false for null or empty input and for any pair it cannot read, and true once
         * every pair is read. Fields are assigned as each pair is processed, so after a false
         * return the values from earlier pairs stay set. A non-numeric COUNT, INTERVAL or
         * BYMONTHDAY value makes Integer.valueOf throw NumberFormatException instead of returning
         * false.
         */
        public final boolean parse(String rrule)
        {
            if (rrule == null || rrule.equals(""))
            {
                return false;
            }
            /*
             * split rrule into key/value pairs
             */
            final String[] pairs = rrule.split(";");
            int index;
            int end;  // End of value string
            int value; // Numeric value
            for (final String pair : pairs) // Process each key/value pair
            {
                // Each key is found with indexOf anywhere in the pair, and the keys are tried in
                // this order; a pair that matches none of them makes the whole parse fail.
                if ((index = pair.indexOf("FREQ=")) != -1) // Get frequency
                {
                    // Frequency names are searched from where FREQ= starts, so FREQ=WEEKLY sets 5;
                    // an unknown name resets frequency to 0 and fails the parse.
                    if (pair.indexOf("SECONDLY", index) != -1) {
                        this.frequency = 1;
                    } else if (pair.indexOf("MINUTELY", index) != -1) {
                        this.frequency = 2;
                    } else if (pair.indexOf("HOURLY", index) != -1) {
                        this.frequency = 3;
                    } else if (pair.indexOf("DAILY", index) != -1) {
                        this.frequency = 4;
                    } else if (pair.indexOf("WEEKLY", index) != -1) {
                        this.frequency = 5;
                    } else if (pair.indexOf("MONTHLY", index) != -1) {
                        this.frequency = 6;
                    } else if (pair.indexOf("YEARLY", index) != -1) {
                        this.frequency = 7;
                    } else {
                        this.frequency = 0;
                        return false;
                    }
                } else if ((index = pair.indexOf("UNTIL=")) != -1) {
                    end = pair.length();
                    // Adding 6 skips the length of UNTIL=. Likewise, 6 skips COUNT=, 9 skips
                    // INTERVAL=, 5 skips WKST=, 6 skips BYDAY= and 11 skips BYMONTHDAY= in the
                    // branches below.
                    this.until = pair.substring(index + 6, end);
                } else if ((index = pair.indexOf("COUNT=")) != -1) {
                    end = pair.length();
                    value = Integer.valueOf(pair.substring(index + 6, end));
                    this.count = value;
                } else if ((index = pair.indexOf("INTERVAL=")) != -1) {
                    end = pair.length();
                    value = Integer.valueOf(pair.substring(index + 9, end));
                    this.interval = value;
                } else if ((index = pair.indexOf("WKST=")) != -1) {
                    end = pair.length();
                    this.weekStart = pair.substring(index + 5, end);
                } else if ((index = pair.indexOf("BYDAY=")) != -1) {
                    end = pair.length();
                    final String[] days = pair.substring(index + 6, end).split(",");

                    // Both arrays are replaced with new ones sized to the token count, so a second
                    // BYDAY pair discards the first. The loop's local count hides the count field,
                    // which this branch leaves unchanged.
                    this.dayNames   = new String[days.length];
                    this.dayOffsets = new int[days.length];
                    for (int i = 0, count = days.length; i < count; i++) {
                        // -1 is tested before 1 so that a token such as -1FR gets offset -1 rather
                        // than 1. index then points just past the offset, and a token with no
                        // digit, such as TU, keeps offset 0 and index 0.
                        if ((index = days[i].indexOf("-1")) != -1) {
                            index += 2;
                            this.dayOffsets[i] = -1;
                        } else if ((index = days[i].indexOf("1")) != -1) {
                            index += 1;
                            this.dayOffsets[i] = 1;
                        } else if ((index = days[i].indexOf("2")) != -1) {
                            index += 1;
                            this.dayOffsets[i] = 2;
                        } else if ((index = days[i].indexOf("3")) != -1) {
                            index += 1;
                            this.dayOffsets[i] = 3;
                        } else if ((index = days[i].indexOf("4")) != -1) {
                            index += 1;
                            this.dayOffsets[i] = 4;
                        } else if ((index = days[i].indexOf("5")) != -1) {
                            index += 1;
                            this.dayOffsets[i] = 5;
                        } else {
                            index = 0;
                            this.dayOffsets[i] = 0;
                        }
                        
                        // A token must contain one of the seven two-letter day names: 1MO gives
                        // offset 1 and name MO, while a token such as XX fails the parse.
                        if (days[i].substring(index, days[i].length()).indexOf("SU") != -1) {
                            this.dayNames[i] = "SU";
                        } else if (days[i].indexOf("MO") != -1) {
                            this.dayNames[i] = "MO";
                        } else if (days[i].indexOf("TU") != -1) {
                            this.dayNames[i] = "TU";
                        } else if (days[i].indexOf("WE") != -1) {
                            this.dayNames[i] = "WE";
                        } else if (days[i].indexOf("TH") != -1) {
                            this.dayNames[i] = "TH";
                        } else if (days[i].indexOf("FR") != -1) {
                            this.dayNames[i] = "FR";
                        } else if (days[i].indexOf("SA") != -1) {
                            this.dayNames[i] = "SA";
                        } else {
                            return false;
                        }
                    }
                } else if ((index = pair.indexOf("BYMONTHDAY=")) != -1) {
                    end = pair.length();
                    final String[] days = pair.substring(index + 11, end).split(",");

                    // Each value must lie in 1 to 31. For BYMONTHDAY=15,32 the new array already
                    // holds 15 when 32 makes the parse return false.
                    this.monthDays = new int[days.length];
                    for (int i = 0, count = days.length; i < count; i++) {
                        this.monthDays[i] = Integer.valueOf(days[i]);
                        if (0 >= this.monthDays[i]) {
                            return false;
                        }
                        if (31 < this.monthDays[i]) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Formats all thirty values with %s in label order, so adding a field means adding both a
     * label with FMT and an argument in the same position. color, calendarDisplayName and
     * syncDirty are not printed. The lists print through the inner classes' toString, with no cap
     * on their length.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        final String FMT = "%s"; //$NON-NLS-1$
        sb.append(String.format(
                "DBEventContent [mEventId="  //$NON-NLS-1$
                    + FMT + ", mTitle="  //$NON-NLS-1$
                    + FMT + ", mEveLocation="  //$NON-NLS-1$
                    + FMT + ", mDescription="  //$NON-NLS-1$
                    + FMT + ", mStart="  //$NON-NLS-1$
                    + FMT + ", mEnd="  //$NON-NLS-1$
                    + FMT + ", mAttendees="  //$NON-NLS-1$
                    + FMT + ", mReminders="  //$NON-NLS-1$
                    + FMT + ", mRecurrenceRule="  //$NON-NLS-1$
                    + FMT + ", mRecurrenceDate="  //$NON-NLS-1$
                    + FMT + ", mExceptionRule="  //$NON-NLS-1$
                    + FMT + ", mExceptionDate="  //$NON-NLS-1$
                    + FMT + ", mAllDay="  //$NON-NLS-1$
                    + FMT + ", mDuration="  //$NON-NLS-1$
                    + FMT + ", mTimeZone="  //$NON-NLS-1$
                    + FMT + ", mVisibility="  //$NON-NLS-1$
                    + FMT + ", mTransparency="  //$NON-NLS-1$
                    + FMT + ", mHasAlarm="  //$NON-NLS-1$
                    + FMT + ", mHasAttendeeData="  //$NON-NLS-1$
                    + FMT + ", mCalendarId="  //$NON-NLS-1$
                    + FMT + ", mCalendarColor="  //$NON-NLS-1$
                    + FMT + ", mGuestsCanModify="  //$NON-NLS-1$
                    + FMT + ", mGuestsCanInviteOthers="  //$NON-NLS-1$
                    + FMT + ", mGuestsCanSeeGuests="  //$NON-NLS-1$
                    + FMT + ", mSyncId="  //$NON-NLS-1$
                    + FMT + ", mOrganizer="  //$NON-NLS-1$
                    + FMT + ", mSyncAccount="  //$NON-NLS-1$
                    + FMT + ", mSyncAccountType="  //$NON-NLS-1$
                    + FMT + ", mOwnerAccount="  //$NON-NLS-1$
                    + FMT + ", mSelfAttendeeStatus=" //$NON-NLS-1$
                    + FMT + "]", //$NON-NLS-1$
                eventId, title, location, description,
                start, end, attendees, reminders,
                recurrenceRule, recurrenceDate, exceptionRule, exceptionDate,
                allDay, duration, timeZone, visibility,
                transparency, hasAlarm, hasAttendeeData, calendarId,
                calendarColor, guestsCanModify, guestsCanInviteOthers,
                guestsCanSeeGuests, syncId, organizer, syncAccount,
                syncAccountType, ownerAccount, selfAttendeeStatus));
        return sb.toString();
    }
}
