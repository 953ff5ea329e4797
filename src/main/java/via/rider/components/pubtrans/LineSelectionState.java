package via.rider.components.pubtrans;

/**
 * What the line selection view shows: a progress bar, the timetable, an empty note or an error.
 */
public enum LineSelectionState {
    /**
     * Constant order fixes ordinal(), so reordering changes anything stored or compared by
     * ordinal.
     */
    Loading, Timetable, Empty, Error
}
