/*
 * Binds each benefit string into the tv_empty text view of its row; convert only delegates to
 * convertBenefit, so a subclass can override that method to change the binding.
 */
package com.ixdelin.mobile.appmaker.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ph.xph.R;

public class MemberLevelBenefitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertBenefit(helper, item);
    }

    protected void convertBenefit(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_empty, item);
    }

    protected MemberLevelBenefitAdapter() {
        super(0);
    }
}
