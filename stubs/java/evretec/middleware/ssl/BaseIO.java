// Stands in for the SSL middleware's native I/O handle.
package evretec.middleware.ssl;

public class BaseIO {
}
