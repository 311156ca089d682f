// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. There is no HMS: every answer is "unavailable / not purchased".
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.a.g;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/** Every request fails as unavailable; a purchase result is always a failure. */
public class IapClient {
    /** HMS status code: IAP not supported. */
    private static final int UNAVAILABLE = 60001;
    /** HMS order state: failed. */
    private static final int ORDER_STATE_FAILED = -1;

    public interface PriceType {
        int IN_APP_NONCONSUMABLE = 1;
    }

    /** A task of the SDK's own task class, already failed. */
    @SuppressWarnings("unchecked")
    private static <T> Task<T> unavailable() {
        g task = new g();
        task.b(new IapApiException(new Status(UNAVAILABLE, "HMS unavailable")));
        return (Task<T>) task;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return unavailable();
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        return unavailable();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return unavailable();
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        return unavailable();
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(ORDER_STATE_FAILED);
    }
}
