/*
 * Holds a task reminder as two ints, a method code and a number of minutes before the due time.
 * Equality, hashing, copying and the text form all work on just those two fields.
 */
package jp.co.gartalin.refills;

import java.io.Serializable;

/**
 * Task リマインダに定義する情報.
 */
public final class Reminder implements Serializable, Cloneable {
	
	
	/**
	 * リマインダ設定の方法.
	 */
	public int method;
	
	
	/**
	 * 期限の何分前にリマインドするか.
	 */
	public int minutes;
	
	
	// //////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * コンストラクタ.
	 */
	public Reminder() {
		method = 0;
		minutes = 0;
	}
	
	
	/**
	 * コンストラクタ.
	 * 
	 * @param method
	 * リマインダ設定の方法.
	 * @param minutes
	 * 期限の何分前にリマインドするか.
	 */
	public Reminder(int method, int minutes) {
		this.method = method;
		this.minutes = minutes;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object clone() {
		try {
			// Cloneable is implemented, so super.clone returns a field-by-field copy; the null
			// branch only satisfies the checked exception.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o) {
			return false;
		}
		if (!(o instanceof Reminder)) {
			return false;
		}
		Reminder other = (Reminder) o;
		if (method != other.method) {
			return false;
		}
		if (minutes != other.minutes) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Uses the same two fields as equals, so equal reminders hash alike. For example, method 1
		// and minutes 10 give (31 + 1) * 31 + 10 = 1002.
		int result = 31 + method;
		result = 31 * result + minutes;
		return result;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Reminder ");
		buffer.append("[");
		buffer.append("mMethod=");
		buffer.append(method);
		buffer.append(", ");
		buffer.append("mMinutes=");
		buffer.append(minutes);
		buffer.append("]");
		return buffer.toString();
	}
	
	
}
