// Stand-in for the sync host: thrown when an endpoint cannot reach its product.
package com.bea.sync.exception;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
