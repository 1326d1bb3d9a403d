// Stand-in for the Facebook SDK's LoginResult: carries the "me" data of the signed-in identity
// (id, first_name, last_name, gender, birthday "MM/dd/yyyy").
package com.facebook.login;

import org.json.JSONObject;

public class LoginResult {

    private final JSONObject graphObject;

    public LoginResult(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    public JSONObject getGraphObject() {
        return graphObject;
    }
}
