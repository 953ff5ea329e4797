/*
 * Creates one ABTestingRepository from the given context when constructed and hands out that same
 * instance from its getter.
 */
package via.rider.repository;

import android.content.Context;

public class RepositoryManager {
    private ABTestingRepository mABTestingRepository;

    public RepositoryManager(Context context) {
        mABTestingRepository = new ABTestingRepository(context);
    }

    public ABTestingRepository getmABTestingRepository() {
        return mABTestingRepository;
    }
}
