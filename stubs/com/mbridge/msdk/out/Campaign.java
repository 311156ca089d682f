// Stand-in for com.mbridge.msdk.out.Campaign (Mintegral SDK, not served by the registries).
// The stand-in never loads a native ad, so no campaign is ever handed out.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private String appName;
    private String appDesc;
    private String adCall;
    private double rating;
    private int numberRating;
    private String iconUrl;
    private String imageUrl;
    private Drawable iconDrawable;
    private Drawable bigDrawable;

    public String getAppName() { return appName; }

    public String getAppDesc() { return appDesc; }

    public String getAdCall() { return adCall; }

    public double getRating() { return rating; }

    public int getNumberRating() { return numberRating; }

    public String getIconUrl() { return iconUrl; }

    public String getImageUrl() { return imageUrl; }

    public Drawable getIconDrawable() { return iconDrawable; }

    public Drawable getBigDrawable() { return bigDrawable; }

    /** Images load with the SDK's campaign; the stand-in has none to load. */
    public void loadImageUrlAsyncWithBlock(OnImageLoadListener listener) {
        listener.loadError("no image");
    }
}
