/*
 * Mutable holder pairing a deposit change's reason text and amount with a list of progress steps;
 * every accessor reads or writes its field directly.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.util.List;

public class DepositReturn {

    private String description;//押金变化原因
    private long balanceWithdraw;//押金变化值
    private List<DepositReturnProgress> process;//进度详情

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getBalanceWithdraw() {
        return balanceWithdraw;
    }

    public void setBalanceWithdraw(long balanceWithdraw) {
        this.balanceWithdraw = balanceWithdraw;
    }

    public List<DepositReturnProgress> getProcess() {
        return process;
    }

    /**
     * The list is stored by reference, not copied, so later changes made by the caller show
     * through getProcess.
     */
    public void setProcess(List<DepositReturnProgress> process) {
        this.process = process;
    }
}
