package via.rider.infra.frontend.repository.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
object AppExecutors {

    /**
     * A single thread runs disk tasks one at a time, in the order they were submitted.
     */
    val diskIO: Executor by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * At most three network tasks run at once; any more wait in the pool's queue.
     */
    val networkIO: Executor by lazy {
        Executors.newFixedThreadPool(3)
    }

    val mainThread: Executor by lazy {
        // The Handler is created on first access to mainThread, not when AppExecutors loads.
        val mainThreadHandler = Handler(Looper.getMainLooper())
        // Posts every task to the main looper
        object : Executor {
            // Tasks are posted rather than run inline, so even a caller already on the main thread
            // gets the command on a later looper pass.
            override fun execute(command: Runnable) {
                mainThreadHandler.post(command)
            }
        }
    }
}
