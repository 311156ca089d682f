// Stand-in for com.velvovik.adapters.exchange.rendering.bidding.BidResponse (CAS Exchange rendering SDK, not served by the registries).
// The winning bid a creative is rendered from.
package com.velvovik.adapters.exchange.rendering.bidding;

public class BidResponse {
    private int width;
    private int height;
    private boolean video;

    /** The bid's markup is not read: the stand-in views render none. */
    public BidResponse(String json) {}

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public boolean isVideo() { return video; }
}
