/*
 * HTTP media types for timestamp queries and replies, plus a default length value.
 */
package iaik.tsa.connections.http;

public interface TsaHttpConstants {

    public int DEFAULT_CONTENT_LENGTH = 5000;

    public java.lang.String CONTENT_TYPE_RESPONSE = "application/timestamp-reply";

    public java.lang.String CONTENT_TYPE_REQUEST = "application/timestamp-query";

}
