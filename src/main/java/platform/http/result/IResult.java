package platform.http.result;

/**
 * The outcome of one request. type() is 0 for success, 1 for a status code failure, 2 for a
 * network failure, 3 for a JSON parse failure, 4 for a server error number and 5 for a local IO
 * failure.
 */
public interface IResult {
    int type();
}
