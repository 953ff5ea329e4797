package via.rider.infra.frontend;

/**
 * Marks a type as a request body sent to the server.
 */
public interface IBaseReq {
}
