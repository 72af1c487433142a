/*
 * Pairs one red packet's details with the list of its receipt records. Both are plain settable
 * fields that stay null until set.
 */
package com.ixdelin.mobile.module.im.models;

import java.util.List;

public class RedPacketInfoResponse {
    private List<RedPacketReceive> receiveRedPacketInfo;
    private RedPacket redPacketInfo;

    public List<RedPacketReceive> getReceiveRedPacketInfo() {
        return receiveRedPacketInfo;
    }

    public void setReceiveRedPacketInfo(List<RedPacketReceive> receiveRedPacketInfo) {
        this.receiveRedPacketInfo = receiveRedPacketInfo;
    }

    public RedPacket getRedPacketInfo() {
        return redPacketInfo;
    }

    public void setRedPacketInfo(RedPacket redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
    }
}
