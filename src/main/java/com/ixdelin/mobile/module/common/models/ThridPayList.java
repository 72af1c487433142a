package com.ixdelin.mobile.module.common.models;

import com.ixdelin.mobile.module.common.adapters.PayTypeAdapter;
import java.util.List;

/**
 * The third-party pay channels the app offers: {"results": [...]}.
 */
public class ThridPayList {

    private List<PayTypeAdapter.PayTypeItem> results;

    public List<PayTypeAdapter.PayTypeItem> getResults() {
        return results;
    }
}
