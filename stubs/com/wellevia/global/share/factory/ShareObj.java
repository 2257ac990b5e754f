// Stand-in for the publisher SDK's share request.
package com.wellevia.global.share.factory;

import android.net.Uri;

public class ShareObj {
    private int sharePlatform;
    private int shareType;
    private Integer shareScene;
    private String hashTag;
    private String webLink;
    private Uri imgUri;

    public int getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareScene(int shareScene) {
        this.shareScene = shareScene;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    @Override
    public String toString() {
        return "ShareObj{platform=" + sharePlatform + ", type=" + shareType + ", scene=" + shareScene
                + ", hashTag=" + hashTag + ", webLink=" + webLink + ", imgUri=" + imgUri + "}";
    }
}
