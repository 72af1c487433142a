/*
 * Holds one receipt record as plain properties, each with a getter and setter that store the value
 * as given without checks. Ids and the createdAt and updatedAt values are longs, while the
 * integral amounts, counts and type are ints. Nothing here converts, validates or derives one
 * field from another, so a field that is never set stays 0, or null for the two strings. It is the
 * element type of the receipt list held by RedPacketInfoResponse.
 */
package com.ixdelin.mobile.module.im.models;

public class RedPacketReceive {
    private long createdAt;
    private long id;
    private int receiveIntegral;
    private String receiverIcon;
    private long receiverId;
    private String receiverName;
    private long redPacketId;
    private int redPacketType;
    private int residualIntegral;
    private int residualNumber;
    private long updatedAt;

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getReceiveIntegral() {
        return receiveIntegral;
    }

    public void setReceiveIntegral(int receiveIntegral) {
        this.receiveIntegral = receiveIntegral;
    }

    public String getReceiverIcon() {
        return receiverIcon;
    }

    public void setReceiverIcon(String receiverIcon) {
        this.receiverIcon = receiverIcon;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public long getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(long redPacketId) {
        this.redPacketId = redPacketId;
    }

    public int getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(int redPacketType) {
        this.redPacketType = redPacketType;
    }

    public int getResidualIntegral() {
        return residualIntegral;
    }

    public void setResidualIntegral(int residualIntegral) {
        this.residualIntegral = residualIntegral;
    }

    public int getResidualNumber() {
        return residualNumber;
    }

    public void setResidualNumber(int residualNumber) {
        this.residualNumber = residualNumber;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
