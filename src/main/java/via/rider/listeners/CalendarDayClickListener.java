package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * Told when the rider taps a day of the rides calendar.
 */
public interface CalendarDayClickListener {

    /**
     * dayView is the tapped day's cell, and date is the day it shows.
     */
    void onDayClick(@NonNull View dayView, @NonNull Date date, boolean notifyChange);
}
