// Stand-in for the service bus server: thrown when a project or resource does not exist.
package com.bea.wli.config.component;

public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
