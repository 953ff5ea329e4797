/*
 * Defines a checked exception family describing how a parallel proposal request was handled:
 * either blocked, or let through for one of two reasons. Each subclass carries a fixed message.
 */
package via.rider.exception;

public abstract class DoubleProposalException extends Exception {

    /**
     * Package-private, so only classes in this package can add new kinds; callers can catch the
     * abstract type to handle all three.
     */
    DoubleProposalException(String message) {
        super(message);
    }

    public static class DoubleProposalBlockedException extends DoubleProposalException {
        public DoubleProposalBlockedException() {
            super("We have succesfully prevented a parallel proposal request");
        }
    }

    public static class DoubleProposalNotBlockedLeanplumException extends DoubleProposalException {
        public DoubleProposalNotBlockedLeanplumException() {
            super("We have a parallel proposal that was triggered and not stopped due to leanplum var. This user MAY experience a UI issue.");
        }
    }

    public static class DoubleProposalNotBlockedTimerangeException extends DoubleProposalException {
        public DoubleProposalNotBlockedTimerangeException() {
            super("We have a parallel proposal that was triggered and not stopped, because it's NOT within the 3 seconds range");
        }
    }
}
