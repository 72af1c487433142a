package com.ixdelin.mobile.module.common.widget.addresspick;

/** Told the picked area: its most specific region code and the names joined. */
public interface AddressSelectListener {
    void onAddressSelected(int zoneCode, String zoneName);
}
