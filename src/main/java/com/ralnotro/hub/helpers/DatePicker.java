/*
 * Turns an EditText into a date field. A click opens a DatePickerDialog capped at the current
 * moment. The chosen date is written into the field in US "MMM dd, yyyy" form and, if a listener
 * is set, also passed on as a zero-padded year-month-day string. The shared Calendar starts at the
 * current time and keeps the last chosen date, so the dialog reopens on it.
 */
package com.ralnotro.hub.helpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ralnotro.hub.helpers.event.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker implements View.OnClickListener, android.app.DatePickerDialog.OnDateSetListener {

    private Context context;
    private EditText editText;
    private Calendar calendar;
    private OnDateSetListener onDateSetListener;

    public DatePicker(Context _context, EditText _edtDate){
        this.context = _context;
        this.editText = _edtDate;
        this.editText.setOnClickListener(this);
        this.calendar = Calendar.getInstance();
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog dpd = new DatePickerDialog(this.context, this, this.calendar.get(Calendar.YEAR),
                this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));

        android.widget.DatePicker datePicker = dpd.getDatePicker();

        // Blocks picking any day after the current moment.
        datePicker.setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, monthOfYear);
        this.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        this.editText.setText( sdf.format(this.calendar.getTime()) );
        // Only the listener gets the machine form; the field text is set either way.
        if (getOnDateSetListener() != null){
            String days = String.valueOf(dayOfMonth);
            // monthOfYear is zero-based, so 2 becomes "03" after the padding below, and a day of 7
            // becomes "07".
            String months = String.valueOf(monthOfYear + 1);
            if(dayOfMonth < 10){
                days = "0" + days;
            }
            if((monthOfYear + 1) < 10){
                months = "0" + months;
            }
            String date = year + "-" + months + "-" + days;
            getOnDateSetListener().onDateSet(view, date);
        }
    }

    public OnDateSetListener getOnDateSetListener() {
        return onDateSetListener;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
}
