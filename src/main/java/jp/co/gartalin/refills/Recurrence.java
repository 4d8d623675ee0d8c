package jp.co.gartalin.refills;

/**
 * An event's recurrence, such as EventContent.RecurrenceRule.
 */
public interface Recurrence {
}
