package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * App-wide flags about actions in progress, such as a logout; one instance per process.
 */
public class MainActionsRepository extends BaseRepository {

    private static final String MAIN_ACTIONS_PREFS = "via.rider.repository.MAIN_ACTIONS_PREFS";
    private static final String IN_LOG_OUT_FLOW = "via.rider.repository.IN_LOG_OUT_FLOW";

    private static MainActionsRepository sInstance;

    private MainActionsRepository(Context context) {
        super(context, MAIN_ACTIONS_PREFS);
    }

    /**
     * Created on first use with the application context.
     */
    public static synchronized MainActionsRepository getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, not the caller's, so the instance holds no activity.
            // Later calls ignore their context.
            sInstance = new MainActionsRepository(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setInLogOutFlow(boolean inLogOutFlow) {
        // Persisted, so the flag outlives the process until it is stored as false.
        setBoolean(IN_LOG_OUT_FLOW, inLogOutFlow);
    }
}
