package com.wellevia.global.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Share content sent by the game as JSON: {"title": ..., "webLink": ..., "imagePath": ...}.
 */
public class CShareInfo {
    @SerializedName("title")
    private String title;

    @SerializedName("webLink")
    private String webLink;

    @SerializedName("imagePath")
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getImagePath() {
        return imagePath;
    }
}
