/*
 * Holds one product as parsed from JSON. Field names serve as keys, except levelSwitch and levels,
 * which Gson reads from the keys in their @SerializedName annotations. Nearly all members are
 * getters; only panicType and headIndex can be set afterwards. The few methods with logic work on
 * the levels list, where hasLevels guards both contain and getLevelsText against a null or empty
 * list. The nested WholesalePricesData folds its per-spec tier lists into a lowest and a highest
 * price.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A product of the shop, as the product list and detail requests answer it. Prices in cents, times in epoch milliseconds.
 */
public class Product implements java.io.Serializable {

    /**
     * Every field is written when a Product goes through Java serialization, so each type used
     * here must itself be Serializable, as Category, WholesalePrices and WholesalePricesData are;
     * otherwise writing the object throws NotSerializableException. Null values are written
     * without trouble.
     */
    private String id;
    private String title;
    private String description;
    private String detail;
    private String simpleDetail;
    private String coverIcon;
    private String bannerIcon;
    private int priorityBanner;
    private List<String> icons;
    private List<String> videos;
    private List<String> tag;
    private int type;
    private int productType;
    private int subscript;
    private String unit;
    private String serialNumber;
    private boolean hideSerial;
    private boolean valid;
    private long price;
    private long originalPrice;
    private boolean hideOriginPrice;
    private long additionalFee;
    private long savedMoney;
    private long distributionBenefits;
    /**
     * Values are boxed Long, so a key with no entry gives null, and unboxing that into a long
     * throws NullPointerException; check the key first.
     */
    private Map<String,Long> memberPriceMap;
    private int stock;
    private int stockControl;
    private boolean multiSpec;
    private int saleCount;
    private int baseSaleCount;
    private int minBuyNumber;
    private int addNumber;
    private boolean limitBuy;
    private int limitBuyNumber;
    private int singleUserLimitCount;
    private int maxConsumeNum;
    private String consumeName;
    private String customService;
    /**
     * customAttr and customAttrs are two separate fields read from two separate keys with
     * different element types; renaming either one changes which JSON key fills it.
     */
    private List<CustomAttr> customAttr;
    private ArrayList<ProductAttrs> customAttrs;
    private Map<String,String> customFields;
    private List<Category> categories;
    private String mallObjectId;
    private MallScope mall;
    private String mallTags;
    private boolean needPost;
    private int postType;
    private String freightId;
    private Freight freight;
    private long expectedDeliveryTime;
    private boolean hideBalancePay;
    private boolean integralExchangePermit;
    private int integralExchangeScale;
    private boolean integralShopFlag;
    private int integralShopPrice;
    private int integralShopAmount;
    private int promotionType;
    /**
     * The panic fields carry their own price, count, sale window and sign-up window; they are
     * stored as given, and nothing here enforces that a begin comes before its end.
     */
    private boolean panicSwitch;
    private int panicType;
    private int panicStatus;
    private long panicPrice;
    private int panicCount;
    private long panicBegin;
    private long panicEnd;
    private long panicSignUpBegin;
    private long panicSignUpEnd;
    private int panicSignUpNumber;
    private int panicSignUpMinimum;
    /**
     * The group fields mirror the panic ones with a status, a price and a time window; groupRules
     * and presell are nested objects that stay null when the answer lacks them.
     */
    private int groupStatus;
    private long groupPrice;
    private long groupBegin;
    private long groupEnd;
    private GroupRule groupRules;
    private PreSell presell;
    private WholesalePricesData wholesalePricesData;
    /**
     * Held in the same unit as the panic and group times, so those windows can be compared with it
     * directly.
     */
    private long serverTime;
    /**
     * Not tied to any other field here; setHeadIndex lets a caller store a value after parsing.
     */
    private int headIndex;
    /**
     * Gson fills this from the key blackMemberLevelSwitch; renaming the field is harmless for
     * parsing, but changing the annotation string changes which key is read.
     */
    @SerializedName("blackMemberLevelSwitch")
    private boolean levelSwitch;
    /**
     * Read from whiteMemberLevels; getLevels returns this same list, so changes a caller makes to
     * it show in contain, hasLevels and getLevelsText.
     */
    @SerializedName("whiteMemberLevels")
    private List<Level> levels;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getSimpleDetail() {
        return simpleDetail;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public int getPriorityBanner() {
        return priorityBanner;
    }

    public List<String> getIcons() {
        return icons;
    }

    public List<String> getVideos() {
        return videos;
    }

    public List<String> getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getProductType() {
        return productType;
    }

    public int getSubscript() {
        return subscript;
    }

    public String getUnit() {
        return unit;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isHideSerial() {
        return hideSerial;
    }

    public boolean isValid() {
        return valid;
    }

    public long getPrice() {
        return price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public boolean isHideOriginPrice() {
        return hideOriginPrice;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public long getSavedMoney() {
        return savedMoney;
    }

    public long getDistributionBenefits() {
        return distributionBenefits;
    }

    public Map<String,Long> getMemberPriceMap() {
        return memberPriceMap;
    }

    public int getStock() {
        return stock;
    }

    public int getStockControl() {
        return stockControl;
    }

    public boolean isMultiSpec() {
        return multiSpec;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public int getBaseSaleCount() {
        return baseSaleCount;
    }

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public boolean isLimitBuy() {
        return limitBuy;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public int getSingleUserLimitCount() {
        return singleUserLimitCount;
    }

    public int getMaxConsumeNum() {
        return maxConsumeNum;
    }

    public String getConsumeName() {
        return consumeName;
    }

    public String getCustomService() {
        return customService;
    }

    public List<CustomAttr> getCustomAttr() {
        return customAttr;
    }

    public ArrayList<ProductAttrs> getCustomAttrs() {
        return customAttrs;
    }

    public Map<String,String> getCustomFields() {
        return customFields;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getMallObjectId() {
        return mallObjectId;
    }

    public MallScope getMall() {
        return mall;
    }

    public String getMallTags() {
        return mallTags;
    }

    public boolean isNeedPost() {
        return needPost;
    }

    public int getPostType() {
        return postType;
    }

    public String getFreightId() {
        return freightId;
    }

    public Freight getFreight() {
        return freight;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public boolean isHideBalancePay() {
        return hideBalancePay;
    }

    public boolean isIntegralExchangePermit() {
        return integralExchangePermit;
    }

    public int getIntegralExchangeScale() {
        return integralExchangeScale;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public boolean isPanicSwitch() {
        return panicSwitch;
    }

    public int getPanicType() {
        return panicType;
    }

    /**
     * One of the two setters in the class, with setHeadIndex; it overwrites the parsed value with
     * no range check.
     */
    public void setPanicType(int panicType) {
        this.panicType = panicType;
    }

    public int getPanicStatus() {
        return panicStatus;
    }

    public long getPanicPrice() {
        return panicPrice;
    }

    public int getPanicCount() {
        return panicCount;
    }

    public long getPanicBegin() {
        return panicBegin;
    }

    public long getPanicEnd() {
        return panicEnd;
    }

    public long getPanicSignUpBegin() {
        return panicSignUpBegin;
    }

    public long getPanicSignUpEnd() {
        return panicSignUpEnd;
    }

    public int getPanicSignUpNumber() {
        return panicSignUpNumber;
    }

    public int getPanicSignUpMinimum() {
        return panicSignUpMinimum;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public long getGroupPrice() {
        return groupPrice;
    }

    public long getGroupBegin() {
        return groupBegin;
    }

    public long getGroupEnd() {
        return groupEnd;
    }

    public GroupRule getGroupRules() {
        return groupRules;
    }

    public PreSell getPresell() {
        return presell;
    }

    public WholesalePricesData getWholesalePricesData() {
        return wholesalePricesData;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    public boolean isLevelSwitch() {
        return levelSwitch;
    }

    public List<Level> getLevels() {
        return levels;
    }


    /**
     * True only when some level in the list has the id of the given level.
     */
    public boolean contain(Level level) {
        // hasLevels turns a null or empty list into false before the loop; in every other case
        // level.getId() is called, so level must then be non-null.
        if (!hasLevels()) return false;
        for (Level item : levels) {
            // Matching is by id, not by object identity, so a Level parsed elsewhere with the same
            // id counts as contained; the first match ends the loop.
            if (item.getId() == level.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLevels() {
        // The null check comes first so size() is never called on a missing list.
        return levels != null && levels.size() > 0;
    }

    /**
     * The level names joined with "、".
     */
    public String getLevelsText() {
        // Starting from an empty string makes a null or empty list give "" rather than null.
        String title = "";
        if (hasLevels()) {
            for (int i = 0; i < levels.size(); i++) {
                // The separator goes before every name but the first; for names A, B and C the
                // loop builds A, then A、B, then A、B、C, with no trailing separator.
                if (i != 0) {
                    title = title.concat("、");
                }
                // String.concat throws NullPointerException on a null argument, so each level must
                // have a non-null name.
                title = title.concat(levels.get(i).getName());
            }
        }
        return title;
    }

    /**
     * A category the product is filed under.
     */
    public static class Category implements java.io.Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One wholesale tier: from startWholesaleCount to endWholesaleCount pieces at wholesalePrice.
     */
    public static class WholesalePrices implements java.io.Serializable {
        private int startWholesaleCount;
        private int endWholesaleCount;
        private long wholesalePrice;

        public int getStartWholesaleCount() {
            return startWholesaleCount;
        }

        public int getEndWholesaleCount() {
            return endWholesaleCount;
        }

        public long getWholesalePrice() {
            return wholesalePrice;
        }
    }

    /**
     * The wholesale tiers by spec ids ("default" for a product without specs).
     */
    public static class WholesalePricesData implements java.io.Serializable {
        /**
         * Each list holds the tiers of one spec; both methods below iterate every list, so none of
         * the lists may be null while the map is set.
         */
        private Map<String, List<WholesalePrices>> wholesalePrices;

        public Map<String, List<WholesalePrices>> getWholesalePrices() {
            return wholesalePrices;
        }

        /** The lowest tier price over all specs, 0 when there are no tiers. */
        public long getMinPrice() {
            // -1 marks that no tier has been seen yet, so the first tier price is always taken
            // whatever its size.
            long min = -1;
            if (wholesalePrices != null) {
                for (List<WholesalePrices> tiers : wholesalePrices.values()) {
                    for (WholesalePrices tier : tiers) {
                        // For {default: [500, 450], s1: [600]} visited in that order, min becomes
                        // 500, then 450, and stays 450 at 600.
                        if (min < 0 || tier.getWholesalePrice() < min) min = tier.getWholesalePrice();
                    }
                }
            }
            // Turns the untouched -1 of a null map or empty lists into 0.
            return Math.max(min, 0);
        }

        /** The highest tier price over all specs, 0 when there are no tiers. */
        public long getMaxPrice() {
            // Starting at 0 also gives 0 for a null map or empty lists, the same empty result as
            // getMinPrice; for the example above it ends at 600.
            long max = 0;
            if (wholesalePrices != null) {
                for (List<WholesalePrices> tiers : wholesalePrices.values()) {
                    for (WholesalePrices tier : tiers) {
                        max = Math.max(max, tier.getWholesalePrice());
                    }
                }
            }
            return max;
        }
    }
}
