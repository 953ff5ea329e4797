package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/**
 * A contract between {@code WheelTimePicker} and software which is using it.
 * This contract specifies what should happen when client selecting some time slot.
 */
public interface ScheduleListener
{
    /**
     * Do some work related to the selected time scheduled ride.
     * Could be null in case user has started touching the time picker.
     *
     * @param schedule - selected ride slot.
     */
    void onScheduleItemSelected(@Nullable RideSchedule schedule);
}
