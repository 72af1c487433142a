/*
 * Carries a shop's promotional content, a MaxResponse of vouchers plus a list of mall special
 * offers, with Lombok-generated getters and setters.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ShopActiveContent {

    private MaxResponse<Voucher> findMsg;
    private List<MallActive.MallSpecialOffer> specialOfferEntities;
}
