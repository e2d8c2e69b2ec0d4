package com.quabefen.wetravel.model;

/**
 * The answer to registration and login. message is "Success" when it worked; the rest describes
 * the user (followers and following are counts as text).
 */
public class RegistrationResponse {

    private String message;
    private String name;
    private String userpic;
    private String followers;
    private String following;
    private String loginType;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowing() {
        return following;
    }

    public String getLoginType() {
        return loginType;
    }
}
