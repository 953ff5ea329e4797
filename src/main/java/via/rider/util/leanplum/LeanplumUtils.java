package via.rider.util.leanplum;

import com.leanplum.Leanplum;

/**
 * Leanplum variables: asks the Leanplum server for the current values.
 */
public class LeanplumUtils {

    private static LeanplumUtils instance;

    /**
     * Created lazily on first use; synchronized so two threads cannot each create an instance.
     */
    public static synchronized LeanplumUtils getInstance() {
        if (instance == null) {
            instance = new LeanplumUtils();
        }
        return instance;
    }

    public void loadVariables() {
        // Asks the server for new values; they arrive later.
        Leanplum.forceContentUpdate();
    }
}
