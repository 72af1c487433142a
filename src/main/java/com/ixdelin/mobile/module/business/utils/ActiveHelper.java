package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * Works out the full-reduction offer ("spend X, save Y") that a shop's promotions give for an
 * amount: the highest tier the amount reaches, or else the lowest tier with what is still missing.
 * Amounts are in cents; a promotion's preferential is its saving in cents.
 */
public class ActiveHelper {
    private final Context context;

    public ActiveHelper(Context context) {
        this.context = context;
    }

    public Active calculateActive(List<Promotion> promotions, long total) {
        Active active = new Active();
        active.setType(1);
        Promotion reached = null;
        Promotion next = null;
        for (Promotion promotion : promotions) {
            if (promotion.getConditionsAmount() <= total) {
                if (reached == null || promotion.getConditionsAmount() > reached.getConditionsAmount()) {
                    reached = promotion;
                }
            } else if (next == null || promotion.getConditionsAmount() < next.getConditionsAmount()) {
                next = promotion;
            }
        }
        active.setLabel(context.getString(R.string.active_label_reduce));
        if (reached != null) {
            long saving = parse(reached.getPreferential());
            active.setPreferential(saving);
            active.setTitle(context.getString(R.string.active_title_reached,
                    PriceFormatter.formatPrice(reached.getConditionsAmount()), PriceFormatter.formatPrice(saving)));
        } else if (next != null) {
            active.setTitle(context.getString(R.string.active_title_next,
                    PriceFormatter.formatPrice(next.getConditionsAmount() - total),
                    PriceFormatter.formatPrice(parse(next.getPreferential()))));
        }
        return active;
    }

    private static long parse(String cents) {
        try {
            return Long.parseLong(cents);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
