// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.a.g;
import com.huawei.hms.activity.BridgeActivity;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/** Every request fails as "not signed in", with the sign-in as its resolution; a purchase result is always a failure. */
public class IapClient {
    /** HMS status code: no Huawei ID is signed in. */
    private static final int HWID_NOT_LOGIN = 60050;
    /** HMS order state: failed. */
    private static final int ORDER_STATE_FAILED = -1;

    public interface PriceType {
        int IN_APP_NONCONSUMABLE = 1;
    }

    /** A task of the SDK's own task class, already failed: the Huawei ID sign-in resolves it. */
    @SuppressWarnings("unchecked")
    private static <T> Task<T> notSignedIn() {
        g task = new g();
        Intent signIn = new Intent().setClassName("com.huawei.hwid", BridgeActivity.class.getName());
        task.b(new IapApiException(new Status(HWID_NOT_LOGIN, "HUAWEI ID not signed in", signIn)));
        return (Task<T>) task;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return notSignedIn();
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        return notSignedIn();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return notSignedIn();
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        return notSignedIn();
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(ORDER_STATE_FAILED);
    }
}
