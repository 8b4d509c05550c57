package com.ixnonor.crafts.others;

import org.json.JSONObject;

/** A favourite video: the JSON object {"code", "title", "channel", "image"} of a /video/ link or of the store. */
public class FavoriteItem {
    private String code = "";
    private String title = "";
    private String channel = "";
    private String image = "";

    public void parse(String text) throws Exception {
        JSONObject object = new JSONObject(text);
        code = object.getString("code");
        title = object.optString("title");
        channel = object.optString("channel");
        image = object.optString("image");
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }

    public String getImage() {
        return image;
    }
}
