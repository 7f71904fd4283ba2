/*
 * Plain bean holding the URL, user name and password of the bus connection. The setters store each
 * value as given, without any check. The tests fill all three before passing the object to the
 * endpoint's configure().
 */
package com.bea.sync.plugin.alsb26;

import com.bea.sync.api.EndpointConfiguration;

/**
 * Connection settings of the 2.6 service bus endpoint. The host creates an instance from the
 * descriptor's configuration class and fills it through the setters. The URL has the form
 * t3://host:port (t3s for a secure connection).
 */
public class ALSBConfiguration implements EndpointConfiguration {
    private String url;
    private String user;
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
