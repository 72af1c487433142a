/*
 * HPVisualConfigBBC is a parallel home page layout model with the same shape as HPVisualConfig: a
 * list of blocks, each with a Config, plus page Settings. Its Config adds fields for small product
 * modules, label styles, panic-buy and reserve modes, and quick menu size. Its Settings reads
 * bbc-prefixed JSON keys into the same Java field names as the other model, so code calling either
 * class uses identical getters while the payload keys differ. Its nested types are separate
 * classes and cannot be assigned to the HPVisualConfig ones.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HPVisualConfigBBC {


    /**
     * block : 首列表视图
     */
    private List<Block> blocks;
    /**
     * setting : 首页整体视图
     */
    private Settings settings;

    public List<Block> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<Block> blocks) {
        this.blocks = blocks;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Like the other model's Block but a distinct type; its key is not used to sort the list here.
     */
    public static class Block {

        /**
         * id : id
         * key : 排序
         * type : 类型
         */

        private int id;
        private int key;
        private int type;
        /**
         * The block-level JSON key "settings" fills this Config, distinct from the top-level
         * settings object read into Settings below.
         */
        @SerializedName("settings")
        private Config config;

        private String recommendArea;

        public String getRecommendArea() {
            return recommendArea;
        }

        public void setRecommendArea(String recommendArea) {
            this.recommendArea = recommendArea;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        /**
         * All values here come straight from the payload with no validation; absent ints read 0
         * and absent booleans read false.
         */
        public static class Config {

            /**
             * headType : 头部导航样式
             * headImg : 头部背景图片
             * titleName : 头部名称
             * moreBtnType : 更多按钮类型
             * moreBtnText : 文字
             * moreBtnImg : 图片
             * productStyle : 商品模块样式
             * brandImg ：品牌图片
             * channelStyle ：渠道风格
             * panicMode:抢购分类模式
             * shopNumber:商品展示个数
             */
            private int id;
            private int headType;
            private int advStyle;
            private int articleStyle;
            private int quickMenuStyle;
            private String headImg;
            private String titleName;
            private int moreBtnType;
            private String moreBtnText;
            private String moreBtnImg;
            private int productStyle;
            /**
             * shopStyle and shopNumber read 0 when missing, so a reader that uses shopNumber as a
             * count would show no items for a block without it.
             */
            private int shopStyle;//商品小模块样式
            private int shopNumber;//商品小模块个数
            private String brandImg;
            private boolean supportBgColor; //背景色
            private boolean rectBanner; //高矩形
            private int separateHeight; //元素间隔
            private int bannerStyle;
            private int labelsStyle;
            private int quickMenuSingleMax;
            /**
             * panicMode sits alongside panicStyle below; both are independent int codes, and
             * nothing here ties one to the other.
             */
            private int panicMode;


            /**
             * The two reserve fields are set and read separately; this class does not require
             * reserveLabelsStyle to be present when reserveStyle is.
             */
            private int reserveStyle;//首页商品预购模式
            private int reserveLabelsStyle;//首页商品预购模式 预约卖点显示
            private int quickMenuSize;
            /**
             * panicStyle and quickMenuSize have getters but no setters, so only deserialization
             * can fill them.
             */
            private int panicStyle;
            /**
             * Returns 0 when the payload omits panicStyle.
             */
            public int getPanicStyle() {
                return panicStyle;
            }
            /**
             * Returns 0 when the payload omits quickMenuSize.
             */
            public int getQuickMenuSize() {
                return quickMenuSize;
            }
            public int getReserveStyle() {
                return reserveStyle;
            }

            public void setReserveStyle(int reserveStyle) {
                this.reserveStyle = reserveStyle;
            }


            public int getReserveLabelsStyle() {
                return reserveLabelsStyle;
            }

            public void setReserveLabelsStyle(int reserveLabelsStyle) {
                this.reserveLabelsStyle = reserveLabelsStyle;
            }

            public int getPanicMode() {
                return panicMode;
            }

            public void setPanicMode(int panicMode) {
                this.panicMode = panicMode;
            }

            /**
             * Declared among the methods, yet Gson binds fields by name, so this position has no
             * effect on parsing.
             */
            private List<Integer> channelStyle;

            public int getShopStyle() {
                return shopStyle;
            }

            public void setShopStyle(int shopStyle) {
                this.shopStyle = shopStyle;
            }

            public int getShopNumber() {
                return shopNumber;
            }

            public void setShopNumber(int shopNumber) {
                this.shopNumber = shopNumber;
            }

            public int getLabelsStyle() {
                return labelsStyle;
            }

            public void setLabelsStyle(int labelsStyle) {
                this.labelsStyle = labelsStyle;
            }

            /**
             * Returns the live list, or null when the payload omits it.
             */
            public List<Integer> getChannelStyle() {
                return channelStyle;
            }

            public void setChannelStyle(List<Integer> channelStyle) {
                this.channelStyle = channelStyle;
            }

            public boolean isSupportBgColor() {
                return supportBgColor;
            }

            public void setSupportBgColor(boolean supportBgColor) {
                this.supportBgColor = supportBgColor;
            }

            public boolean isRectBanner() {
                return rectBanner;
            }

            public void setRectBanner(boolean rectBanner) {
                this.rectBanner = rectBanner;
            }

            public int getSeparateHeight() {
                return separateHeight;
            }

            public void setSeparateHeight(int separateHeight) {
                this.separateHeight = separateHeight;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getBannerStyle() {
                return bannerStyle;
            }

            public void setBannerStyle(int bannerStyle) {
                this.bannerStyle = bannerStyle;
            }

            public int getQuickMenuSingleMax() {
                return quickMenuSingleMax;
            }

            public void setQuickMenuSingleMax(int quickMenuSingleMax) {
                this.quickMenuSingleMax = quickMenuSingleMax;
            }

            public int getQuickMenuStyle() {
                return quickMenuStyle;
            }

            public void setQuickMenuStyle(int quickMenuStyle) {
                this.quickMenuStyle = quickMenuStyle;
            }

            public int getArticleStyle() {
                return articleStyle;
            }

            public void setArticleStyle(int articleStyle) {
                this.articleStyle = articleStyle;
            }

            public int getAdvStyle() {
                return advStyle;
            }

            public void setAdvStyle(int advStyle) {
                this.advStyle = advStyle;
            }

            public int getHeadType() {
                return headType;
            }

            public void setHeadType(int headType) {
                this.headType = headType;
            }

            public String getHeadImg() {
                return headImg;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public int getMoreBtnType() {
                return moreBtnType;
            }

            public void setMoreBtnType(int moreBtnType) {
                this.moreBtnType = moreBtnType;
            }

            public String getMoreBtnText() {
                return moreBtnText;
            }

            public void setMoreBtnText(String moreBtnText) {
                this.moreBtnText = moreBtnText;
            }

            public String getMoreBtnImg() {
                return moreBtnImg;
            }

            public void setMoreBtnImg(String moreBtnImg) {
                this.moreBtnImg = moreBtnImg;
            }

            public String getBrandImg() {
                return brandImg;
            }

            public void setBrandImg(String brandImg) {
                this.brandImg = brandImg;
            }

            public int getProductStyle() {
                return productStyle;
            }

            public void setProductStyle(int productStyle) {
                this.productStyle = productStyle;
            }
        }
    }

    /**
     * Settings reuses the field names of the other model but points each one at a bbc-prefixed
     * key, so a payload carrying only the unprefixed keys leaves every field at its default.
     */
    public static class Settings {


        /**
         * bgColor : 背景色
         * bgImg : 背景图片
         * indexBgType : 首页背景类型
         * cardRadius : 模块圆角
         * bbcSearchLayout : 导航栏搜索框位置
         * bbcHasHotRecommend : 是否显示热门推荐
         */

        @SerializedName("bbcCardRadius")
        private int cardRadius;
        /**
         * Each prefixed annotation must match the payload key exactly; renaming the Java field is
         * harmless, but changing the string changes which key is read.
         */
        @SerializedName("bbcIndexBgType")
        private int indexBgType;
        @SerializedName("bbcIndexUIStyle")
        private int indexUIStyle;
        /**
         * The color is kept as the raw string with no parsing here.
         */
        @SerializedName("bbcBgColor")
        private String bgColor;
        @SerializedName("bbcBgImg")
        private String bgImg;
        /**
         * searchLayout is an int code that reads 0 when bbcSearchLayout is missing.
         */
        @SerializedName("bbcSearchLayout")
        private int searchLayout;
        @SerializedName("bbcToolBarTransparent")
        private boolean toolBarTransparent;
        /**
         * Reads false when bbcHasHotRecommend is absent.
         */
        @SerializedName("bbcHasHotRecommend")
        private boolean hasHotRecommend;

        public boolean isHasHotRecommend() {
            return hasHotRecommend;
        }

        public void setHasHotRecommend(boolean hasHotRecommend) {
            this.hasHotRecommend = hasHotRecommend;
        }

        public boolean isToolBarTransparent() {
            return toolBarTransparent;
        }

        public void setToolBarTransparent(boolean toolBarTransparent) {
            this.toolBarTransparent = toolBarTransparent;
        }

        public int getSearchLayout() {
            return searchLayout;
        }

        public void setSearchLayout(int searchLayout) {
            this.searchLayout = searchLayout;
        }

        public int getIndexUIStyle() {
            return indexUIStyle;
        }

        public void setIndexUIStyle(int indexUIStyle) {
            this.indexUIStyle = indexUIStyle;
        }

        public int getCardRadius() {
            return cardRadius;
        }

        public void setCardRadius(int cardRadius) {
            this.cardRadius = cardRadius;
        }

        public int getIndexBgType() {
            return indexBgType;
        }

        public void setIndexBgType(int indexBgType) {
            this.indexBgType = indexBgType;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public String getBgImg() {
            return bgImg;
        }

        public void setBgImg(String bgImg) {
            this.bgImg = bgImg;
        }

    }
}
