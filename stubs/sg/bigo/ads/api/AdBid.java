// Stand-in for sg.bigo.ads.api.AdBid (Bigo Ads SDK, not served by the registries).
// The bid of a loaded ad and its win/loss notices.
package sg.bigo.ads.api;

public interface AdBid {
    double getPrice();
    void notifyWin(Double secondPrice, String winnerName);
    void notifyLoss(Double firstPrice, String winnerName, int lossReason);
}
