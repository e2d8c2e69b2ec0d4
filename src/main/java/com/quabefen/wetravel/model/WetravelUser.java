/*
 * Holds one user from the server's follower and following list answers, which Gson fills by field
 * name through ClientAPI's converter. The follow flag is a plain boolean with a getter and setter.
 */
package com.quabefen.wetravel.model;

/**
 * A user in the followers and followings lists. idFollowedByMe is set by the app.
 */
public class WetravelUser {

    private String email;
    private String name;
    private String userpic;
    /**
     * Starts false, so a parsed user reads as not followed until setIdFollowedByMe changes it.
     */
    private boolean idFollowedByMe;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public boolean isIdFollowedByMe() {
        return idFollowedByMe;
    }

    public void setIdFollowedByMe(boolean idFollowedByMe) {
        this.idFollowedByMe = idFollowedByMe;
    }
}
