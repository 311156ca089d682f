// Stand-in for com.ysocorp.ysonetwork.YNManager (YSO Network SDK, not served by the registries).
package com.ysocorp.ysonetwork;

import android.view.View;
import com.ysocorp.ysonetwork.enums.YNEnumActionError;

public class YNManager {
    public interface ActionLoad {
        void onLoad(YNEnumActionError error);
    }

    public interface ActionDisplay {
        void onDisplay(View view);
        void onClick();
        void onClose(boolean display, boolean complete);
    }
}
