package jp.co.gartalin.refills;

import java.time.LocalDate;
import java.time.temporal.JulianFields;

/**
 * Gives ids: nextId() counts 1, 2, 3 and on from each instance, and generate() gives the Julian
 * day number of the date set with setDate, the day key that RefillsHoliday keeps.
 */
public final class IdGenerator {
    private long lastId = 0;
    private LocalDate date = LocalDate.ofEpochDay(0);

    public long nextId() {
        return ++lastId;
    }

    /**
     * @param month 0-based, as DatePicker reports it
     */
    public void setDate(int year, int month, int monthDay) {
        date = LocalDate.of(year, month + 1, monthDay);
    }

    public long generate() {
        return date.getLong(JulianFields.JULIAN_DAY);
    }
}
