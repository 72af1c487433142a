/*
 * Holds the settings of one layout area as plain fields with getters and setters. `ArticleArea`,
 * `BannerArea` and `ChannelArea` extend it and add the area's item list. Setters store and getters
 * return the same references, so a list or config taken from an instance is the stored object
 * itself.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;

import java.util.List;

/**
 * 对应 移动端布局 -> 首页中的各个区域
 */
public class Area {

    //区域id
    private int id;
    //标题
    private String defaultName;

    //别名
    private String alias;

    //创建时间
    private long createdAt;

    //启用状态
    private boolean enable;

    //推荐展示区域
    private String recommendArea;

    //备注
    private String remark;

    /**
     * Display type kept as a plain int; this class defines no mapping for its values.
     */
    private int showType;

    //修改时间
    private long updatedAt;

    //具体内容的排布顺序展示格式
    private HPVisualConfigBBC.Block.Config config;
    //抢购时间段功能
    private List<PanicPeriod> panicPeriodList;

    /**
     * Display type for the panic-period part, kept as a plain int with no mapping defined here.
     */
    private int panicShowType;

    public HPVisualConfigBBC.Block.Config getConfig() {
        return config;
    }

    public void setConfig(HPVisualConfigBBC.Block.Config config) {
        this.config = config;
    }

    public List<PanicPeriod> getPanicPeriodList() {
        // Returns the stored list itself, so changes made through it change this area.
        return panicPeriodList;
    }

    public void setPanicPeriodList(List<PanicPeriod> panicPeriodList) {
        this.panicPeriodList = panicPeriodList;
    }

    public int getPanicShowType() {
        return panicShowType;
    }

    public void setPanicShowType(int panicShowType) {
        this.panicShowType = panicShowType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecommendArea() {
        return recommendArea;
    }

    public void setRecommendArea(String recommendArea) {
        this.recommendArea = recommendArea;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }
}
