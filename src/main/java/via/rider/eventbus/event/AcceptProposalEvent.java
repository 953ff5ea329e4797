package via.rider.eventbus.event;

/**
 * Carries the expense code and comment chosen when a proposal is accepted.
 */
public class AcceptProposalEvent {

    private final String expenseCode;
    private final String expenseCodeComment;

    /**
     * Both values are stored as given, with no check; subscribers must handle null or empty
     * values.
     */
    public AcceptProposalEvent(String expenseCode, String expenseCodeComment) {
        this.expenseCode = expenseCode;
        this.expenseCodeComment = expenseCodeComment;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getExpenseCodeComment() {
        return expenseCodeComment;
    }
}
