package via.rider.components.timepicker.timeslots;

/**
 * Contract between scrollable day picker and the picker of time.
 */
public interface DayChangeListener
{
    /**
     * This event happens when user starts touching the time picker.
     */
    void onScrollStart();

    /**
     * This event happens when user selected slot at next day.
     *
     * @param daySlot the selected slot
     */
    void onDayNext(RideSchedule daySlot);

    /**
     * This event happens when user selected slot at previous day.
     *
     * @param daySlot the selected slot
     */
    void onDayBack(RideSchedule daySlot);
}
