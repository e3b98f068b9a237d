/*
 * Holds login credentials either as a username and password pair or as one pre-encoded string.
 * Each constructor sets only its own fields and turns null into an empty string, leaving the
 * others null.
 */
package com.syrorio.rt.util;

import java.io.Serializable;

public class AgoUserLoginInfo implements Serializable {

    public String username = null;
    public String password = null;
    public String encoded = null;

    public AgoUserLoginInfo(String user, String pw) {
        this.username = (user == null ? "" : user);
        this.password = (pw == null ? "" : pw);
    }

    public AgoUserLoginInfo(String encodedstring) {
        this.encoded = (encodedstring == null ? "" : encodedstring);
    }
}
