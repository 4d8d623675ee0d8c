/*
 * Turns a date picked in an Android DatePickerDialog into an identifier built by IdGenerator and
 * passes it to the Context that opened the dialog, which must also be a DateSelectionHandler.
 */
package jp.co.gartalin.refills;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * DatePickerダイアログにより選択された時のリスナー群です。
 * 
 */
public final class DatePickerListeners {
	/**
	 * 日付を選択された時のイベントです。
	 * 	 
	 */
	public static final class DateSetListener implements DatePickerDialog.OnDateSetListener {
		
		/**
		 * コンテキストです。
		 */
		private Context context = null;
		
		/**
		 * コンストラクタです。
		 * @param context コンテキストです。
		 */
		public DateSetListener(Context context){
			// Kept so onDateSet can reach the screen that receives the selection.
			this.context = context;
		}
		
		/* (非 Javadoc)
		 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
		 */
		@Override
		public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			IdGenerator id = new IdGenerator();
			// Year, month and day are passed exactly as the dialog reports them; Android's picker
			// gives the month as 0 to 11.
			id.setDate(year, monthOfYear, dayOfMonth);
			((DateSelectionHandler)this.context).selectDate(id.generate(), false);			 
		}
	}
	
}
