/*
 * Wraps one Announcement under an "announcement" JSON key; Jackson builds it through the annotated
 * constructor and writes it out through the getter.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * POJO that wraps announcement under the "announcement" key with the given value
 */
public class AnnouncementWrapper implements Serializable {
  /**
   * With a null announcement this key is dropped from the output, so the wrapper serializes as {}.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("announcement")
  private Announcement mAnnouncement;

  @JsonProperty("announcement")
  public Announcement getAnnouncement() {
    return mAnnouncement;
  }

  @JsonCreator
  public AnnouncementWrapper(  @JsonProperty("announcement") Announcement announcement) {
    mAnnouncement = announcement;
  }
}
