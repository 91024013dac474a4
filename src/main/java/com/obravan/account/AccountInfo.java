/*
 * Holds the account fields that the SDK reports and turns them into the JSON string handed to the
 * game. Setters fill it one field at a time, and toJSONString reads them all at once, so a field
 * left unset is absent from the output.
 */
package com.obravan.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK account that the game receives as JSON.
 */
public class AccountInfo {
    private String id;
    private String openId;
    private String nickname;
    private String avatarUrl;
    /**
     * Extra data passed through as a nested object under "ext".
     */
    private JSONObject ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            // put leaves out a null value, so only the fields that are set reach the game.
            object.put("id", id);
            object.put("openId", openId);
            object.put("nickname", nickname);
            object.put("avatarUrl", avatarUrl);
            object.put("ext", ext);
        } catch (JSONException e) {
            // Only a non-finite number throws here, and these are strings.
        }
        // With no field set, this returns "{}".
        return object.toString();
    }
}
