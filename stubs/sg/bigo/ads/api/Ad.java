// Stand-in for sg.bigo.ads.api.Ad (Bigo Ads SDK, not served by the registries).
// What every loaded Bigo ad offers; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

public interface Ad {
    AdBid getBid();
    String getCreativeId();
    boolean isExpired();
    void destroy();
}
