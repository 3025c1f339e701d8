// Stand-in for the WebEngage SDK's user: login, logout and profile attributes, each sent to the
// tracking endpoint.
package com.webengage.sdk.android;

import java.util.Collections;

public class User {
    private final WebEngage webEngage;

    User(WebEngage webEngage) {
        this.webEngage = webEngage;
    }

    /** Identifies the user by the given id from now on. */
    public void login(String userId) {
        webEngage.send("login", userId, Collections.emptyMap());
    }

    public void logout() {
        webEngage.send("logout", null, Collections.emptyMap());
    }

    public void setFirstName(String firstName) {
        setAttribute("first_name", firstName);
    }

    public void setLastName(String lastName) {
        setAttribute("last_name", lastName);
    }

    public void setEmail(String email) {
        setAttribute("email", email);
    }

    public void setPhoneNumber(String phoneNumber) {
        setAttribute("phone", phoneNumber);
    }

    private void setAttribute(String name, String value) {
        webEngage.send("user_attribute", name, Collections.singletonMap("value", value));
    }
}
