// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class ProductInfoResult {
    public List<ProductInfo> getProductInfoList() {
        return Collections.emptyList();
    }
}
