// Stands in for the SSL middleware's native session handle (not javax.net.ssl.SSLContext).
package evretec.middleware.ssl;

public class SSLContext {
}
