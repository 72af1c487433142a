/*
 * HPVisualConfig describes the home page layout as Gson reads it from JSON: a list of Block
 * entries, each holding its own Config, plus one Settings object for the whole page. Every field
 * is either a primitive, a String or a List, so keys missing from the payload leave ints at 0,
 * booleans false and references null. Nothing here checks or orders the data; getters hand back
 * exactly what was parsed, and setters replace values without copying.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HPVisualConfig {


    /**
     * block : 首列表视图
     */
    private List<Block> blocks;
    /**
     * setting : 首页整体视图
     */
    private Settings settings;

    /**
     * Returns the stored list itself, not a copy, and null when the payload had no blocks key.
     */
    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up here too.
     */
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
     * Declared static so Gson can create blocks without needing an enclosing HPVisualConfig
     * instance.
     */
    public static class Block {
        /**
         * id : id
         * key : 排序
         * type : 类型
         */

        private int id;
        /**
         * Held as a raw int; the blocks list is not sorted by it here, so any ordering must be
         * applied by whoever reads the list.
         */
        private int key;
        private int type;
        /**
         * Inside each block the JSON key "settings" fills config, which is a separate nested
         * object from the page-wide settings field mapped to the Settings class.
         */
        @SerializedName("settings")
        private Config config;

        /**
         * Kept as the raw string from the payload and left null if the block does not include it.
         */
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

        /**
         * May be null when a block arrives without its settings object, so callers should check
         * before reading styles.
         */
        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        /**
         * Config gathers per-block display options; all style values are plain int codes with no
         * range checks, so any integer in the payload is stored unchanged.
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
             *
             */
            private int id;
            /**
             * Each of these ints reads 0 when its key is absent, which readers must treat as a
             * valid value because it cannot be told apart from an explicit 0.
             */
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
            private String brandImg;
            /**
             * Booleans default to false, so a block whose payload omits these keys behaves as if
             * they were switched off.
             */
            private boolean supportBgColor; //背景色
            private boolean rectBanner; //高矩形
            private int separateHeight; //元素间隔
            private int bannerStyle;

            private int quickMenuSingleMax;
            /**
             * The only multi-valued option here; it stays null rather than empty when the key is
             * missing.
             */
            private List<Integer> channelStyle;

            /**
             * Returns the live list, so editing it changes this Config.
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

    public static class Settings {


        /**
         * bgColor : 背景色
         * bgImg : 背景图片
         * indexBgType : 首页背景类型
         * cardRadius : 模块圆角
         */
        private int cardRadius;
        private int indexBgType;
        private int indexUIStyle;
        /**
         * Stored as the raw string; nothing in this class parses or validates the color or the
         * image reference.
         */
        private String bgColor;
        private String bgImg;
        private int searchLayout;
        /**
         * Both flags read false when absent from the payload.
         */
        private boolean toolBarTransparent;
        private boolean hasHotRecommend;

        /**
         * The accessor follows the boolean naming pattern, prefixing "is" to the field name, which
         * already starts with "has".
         */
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
