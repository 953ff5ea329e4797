/*
 * Offers a static defaults hook for day-selection listeners; its body is empty.
 */
package via.rider.components.timepicker.timeslots;

public final class PickerUtils
{
    public static void applyDefaults(WheelDayPicker.DaySelectionListener listener)
    {
    }
}
