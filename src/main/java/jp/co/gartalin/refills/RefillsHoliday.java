/*
 * Holds one holiday entry as a Julian day number, a busy value and a title, with value-based
 * equality and hashing over all three fields.
 */
package jp.co.gartalin.refills;

/**
 * 祝日情報を保持します。
 */
public final class RefillsHoliday {
	public int julianDay = 0;
	public int busy = 0;
	/**
	 * May be null; equals and hashCode both handle that.
	 */
	public String title;

	public RefillsHoliday(int julianDay, int busy, String title)
	{
		super();
		this.julianDay = julianDay;
		this.busy = busy;
		this.title = title;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Requires the exact same runtime class.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		RefillsHoliday other = (RefillsHoliday) obj;
		if (this.busy != other.busy)
		{
			return false;
		}
		if (this.julianDay != other.julianDay)
		{
			return false;
		}
		// Two null titles count as equal; a null title never equals a non-null one.
		if (this.title == null)
		{
			if (other.title != null)
			{
				return false;
			}
		} else if (!this.title.equals(other.title))
		{
			return false;
		}
		return true;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Combines the same three fields that equals compares, so equal objects hash alike. For
		// example, busy 0, julianDay 1 and a null title give 31, then 962, then 29822. The fields
		// are public and mutable, so changing one after the object is stored in a hash-based
		// collection breaks lookups.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.busy;
		result = (prime * result) + this.julianDay;
		result = (prime * result) + (this.title == null ? 0 : this.title.hashCode());
		return result;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return String.format("RefillsHoliday [julianDay=%s, busy=%s, title=%s]",
				this.julianDay, this.busy, this.title);
	}
}
