// Stand-in for com.google.android.gms.ads.query.QueryInfo (Google Mobile Ads SDK, not served by the registries).
// Bidding signals; never generated here: generation always fails.
package com.google.android.gms.ads.query;

import android.content.Context;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NoFill;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) { this.query = query; }

    public String getQuery() { return query; }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        NoFill.post(() -> callback.onFailure("Google Mobile Ads SDK not available"));
    }
}
