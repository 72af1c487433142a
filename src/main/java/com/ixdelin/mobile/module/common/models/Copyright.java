package com.ixdelin.mobile.module.common.models;

public class Copyright {

    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean systemClientCopyRight;
    private String adminCopyright;
    private String clientCopyright;
    private String icon;

    public String getAdminCopyright() {
        return adminCopyright;
    }

    public void setAdminCopyright(String adminCopyright) {
        this.adminCopyright = adminCopyright;
    }

    public String getClientCopyright() {
        return clientCopyright;
    }

    public void setClientCopyright(String clientCopyright) {
        this.clientCopyright = clientCopyright;
    }

    public String getIcon()
    {return icon;}

    public void setIcon(String icon){this.icon = icon;}

    public boolean isSystemClientCopyRight() {
        return systemClientCopyRight;
    }

    public void setSystemClientCopyRight(boolean systemClientCopyRight) {
        this.systemClientCopyRight = systemClientCopyRight;
    }
}
