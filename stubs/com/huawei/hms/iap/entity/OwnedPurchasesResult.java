// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. There is no HMS: every answer is "unavailable / not purchased".
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class OwnedPurchasesResult {
    public List<String> getInAppPurchaseDataList() {
        return Collections.emptyList();
    }

    public List<String> getInAppSignature() {
        return Collections.emptyList();
    }
}
