/*
 * Carries the account-info payload as an immutable holder. Jackson builds it through the annotated
 * constructor, which passes the uuid up to BaseResponse and stores every other JSON key in a final
 * field. Each getter is tagged with the same key, so serializing the object writes back the names
 * it was read from. No value is checked or defaulted, so any key missing from the JSON leaves its
 * field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.command.AppCommands;

public class AccountInfoResponse extends BaseResponse {
    private final RiderAccountInfo riderAccount;
    private final Credentials whoAmI;
    private final String message;
    /**
     * wavMessage ("wav_message") and mMessageForWav ("message_for_wav") are two separate JSON
     * keys, and one never fills in for the other.
     */
    private final String wavMessage;

    private final AppCommands appRelatedCommands;
    private final String mMessageForWav;
    /**
     * The link fields are read from keys that start with "wav_", while the getters that expose
     * them, getWebLink and getAppLink, drop that prefix from their names.
     */
    private final String mWebLink;
    private final String mAppLink;
    private final Announcement emailVerificationAnnouncement;

    @JsonCreator
    public AccountInfoResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("account") RiderAccountInfo riderAccount,
                               @JsonProperty("my_identity") Credentials whoAmI,
                               @JsonProperty("message") String message,
                               @JsonProperty("wav_message") String wavMessage,
                               @JsonProperty("app_commands") AppCommands appRelatedCommands,
                               @JsonProperty("message_for_wav") String messageForWav,
                               @JsonProperty("wav_web_link") String wavWebLink,
                               @JsonProperty("wav_app_link") String wavAppLink,
                               @JsonProperty("announcement") Announcement emailVerificationAnnouncement) {
        super(uuid);
        this.riderAccount = riderAccount;
        this.whoAmI = whoAmI;
        this.message = message;
        this.wavMessage = wavMessage;
        this.appRelatedCommands = appRelatedCommands;
        mMessageForWav = messageForWav;
        mWebLink = wavWebLink;
        mAppLink = wavAppLink;
        this.emailVerificationAnnouncement = emailVerificationAnnouncement;
    }

    @JsonProperty("wav_app_link")
    public String getAppLink() {
        return mAppLink;
    }

    @JsonProperty("app_commands")
    public AppCommands getAppRelatedCommands() {
        return appRelatedCommands;
    }

    @JsonProperty("announcement")
    public Announcement getEmailVerificationAnnouncement() {
        return emailVerificationAnnouncement;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message_for_wav")
    public String getMessageForWav() {
        return mMessageForWav;
    }

    @JsonProperty("account")
    public RiderAccountInfo getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("wav_message")
    public String getWavMessage() {
        return wavMessage;
    }

    @JsonProperty("wav_web_link")
    public String getWebLink() {
        return mWebLink;
    }

    @JsonProperty("my_identity")
    public Credentials getWhoAmI() {
        return whoAmI;
    }
}
