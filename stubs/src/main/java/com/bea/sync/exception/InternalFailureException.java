// Stand-in for the sync host: thrown when an endpoint fails while reading its product.
package com.bea.sync.exception;

public class InternalFailureException extends Exception {

    public InternalFailureException(String message) {
        super(message);
    }

    public InternalFailureException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalFailureException(Throwable cause) {
        super(cause);
    }
}
