package via.rider.bus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import via.rider.infra.logging.ViaLogger;

/**
 * Registers to actions ended and notify when all actions ended.
 */
public class ActionTracker extends Observable {

    private ViaLogger logger = ViaLogger.getLogger(ActionTracker.class);
    /**
     * Holds ("Action name","IsFinished")
     */
    private Map<String, Boolean> actionStates = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Adds the given actions into the actions states.
     */
    public void startActions(List<String> actions) {

        logger.debug("addActionStarted(): " + actions);

        // Each call replaces the whole set, so actions from an earlier flow can no longer hold
        // back the notification.
        actionStates.clear();

        for (String action : actions) {
            actionStates.put(action, false);
        }
    }

    /**
     * Adds an observer to the set of observers.
     *
     * @param observer Observer to register
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    /**
     * @param actionName Action name to check
     * @return true If the given action's state is finished
     */
    public boolean isActionFinished(String actionName) {
        // A name that was never started reads as not finished, so an unknown action never counts
        // as done.
        return actionStates != null && actionStates.containsKey(actionName) && actionStates.get(actionName);
    }

    /**
     * Deletes an observer from the set of observers of this object.
     *
     * @param observer Observer to remove
     */
    @Override
    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * @param actionName Action name to change it state to finished
     */
    public void finishAction(String actionName) {

        // A finish for an unstarted name adds it as finished, so it never blocks completion.
        if (actionStates != null) {
            actionStates.put(actionName, true);
        }

        notifyIfFinished2();
    }

    /**
     * If all actions are finished, notifies the observers
     */
    private void notifyIfFinished2() {

        boolean isFinished = true;
        // Every entry is scanned, so each unfinished action is logged, not just the first.
        for (Map.Entry<String, Boolean> entry : actionStates.entrySet()) {
            if (!entry.getValue()) {
                isFinished = false;
                logger.debug("notifyIfFinished() not finished yet - " + entry.getKey() + actionStates.toString());
            }
        }

        // With no actions registered, the loop never runs and observers are notified on the first
        // finish call.
        if (isFinished) {
            logger.debug("BOOK_FLOW, notifyIfFinished() finished");
            setChanged();
            notifyObservers();
            // Observers are dropped after one notification, so each flow must register again
            // before its actions finish.
            deleteObservers();
        }
    }
}
