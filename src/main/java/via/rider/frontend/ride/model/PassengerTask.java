/*
 * Pairs a task id with its passenger count, read from task_id and n_passengers and written back
 * under those keys. StopPoint holds lists of these for its pickups and drop-offs.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerTask {
    private long mId;
    private int mPassengers;

    @JsonCreator
    public PassengerTask(@JsonProperty("task_id") long taskId,
                         @JsonProperty("n_passengers") int passengers) {
        this.mId = taskId;
        this.mPassengers = passengers;
    }

    @JsonProperty("task_id")
    public long getId() {
        return mId;
    }

    @JsonProperty("n_passengers")
    public int getPassengers() {
        return mPassengers;
    }
}
