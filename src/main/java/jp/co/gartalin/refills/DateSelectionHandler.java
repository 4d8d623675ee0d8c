package jp.co.gartalin.refills;

/**
 * Takes a day picked in a DatePickerDialog; DatePickerListeners.DateSetListener hands it to its
 * context.
 */
public interface DateSelectionHandler {
    /**
     * @param julianDay the day, as IdGenerator.generate gives it
     */
    void selectDate(long julianDay, boolean animate);
}
