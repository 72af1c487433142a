/*
 * Holds the sections of a home page as separate lists and area objects, together with seq, a list
 * of section keys, and turns them into one ordered list of Area items through getAreas. Each key
 * in seq picks one field, and a section is emitted only when it is present and has content, so
 * empty or missing sections drop out silently. Banner and quick-menu lists are wrapped in new
 * BannerArea or QuickArea objects. The other sections are added as the very objects held here, and
 * getAreas also modifies two of them.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.NewBanner;

import java.util.ArrayList;
import java.util.List;

public class HomeArea {
    /**
     * Banner list that becomes a BannerArea under the key "advResults" when seq names it and the
     * list is non-empty.
     */
    private List<NewBanner> advResults;
    /**
     * 顶部的Banner
     */
    private List<NewBanner> topBannerResults;

    private List<NewBanner> advFixedResults;
    private List<Quick> quickMenuResults;
    /**
     * Section keys in display order. Each must match a case label in getAreas exactly; unknown
     * keys are skipped, and a key listed twice yields that section twice.
     */
    private List<String> seq;
    private ArticleArea articleResults;
    private ArticleArea articleItemResults;
    /**
     * Used for the "groupResults" key; like the other area fields, it is added unchanged when its
     * product list is non-empty.
     */
    private ProductArea groupResults;
    private MallArea mallResults;
    private ProductArea panicResults;
    private ProductArea productResults;
    private LabelArea labelsResults;

    /**
     * Builds a fresh list on each call, ordered as seq is. A null or empty seq gives an empty list
     * rather than null. Example: seq ["labelsResults", "advResults", "foo"] with both fields
     * filled yields the LabelArea first, then a BannerArea, and nothing for "foo".
     */
    public ArrayList<Area> getAreas() {
        ArrayList<Area> areas = new ArrayList<>();
        if (seq == null || seq.isEmpty())
            return areas;
        for (String s : seq) {
            switch (s) {
                case "advResults":
                    if (advResults != null && advResults.size() > 0) {
                        BannerArea bannerArea = new BannerArea();
                        // Each wrapper is tagged with its own key, because all three banner
                        // sections become BannerArea and would otherwise be indistinguishable in
                        // the result.
                        bannerArea.setRecommendArea("advResults");
                        bannerArea.setBanners(advResults);
                        areas.add(bannerArea);
                    }
                    break;
                case "advFixedResults":
                    if (advFixedResults != null && advFixedResults.size() > 0) {
                        BannerArea bannerArea = new BannerArea();
                        bannerArea.setRecommendArea("advFixedResults");
                        bannerArea.setBanners(advFixedResults);
                        areas.add(bannerArea);
                    }
                    break;
                case "topBannerResults":
                    if (topBannerResults != null && !topBannerResults.isEmpty()) {
                        BannerArea bannerArea = new BannerArea();
                        bannerArea.setRecommendArea("topBannerResults");
                        bannerArea.setBanners(topBannerResults);
                        areas.add(bannerArea);
                    }
                    break;
                case "quickMenuResults":
                    if (quickMenuResults != null && !quickMenuResults.isEmpty()) {
                        QuickArea quickArea = new QuickArea();
                        quickArea.setRecommendArea("quickMenuResults");
                        quickArea.setQuicks(quickMenuResults);
                        areas.add(quickArea);
                    }
                    break;
                case "articleResults":
                    // Added unchanged; unlike articleItemResults below, its recommend area tag is
                    // not set here.
                    if (articleResults != null && articleResults.getArticles() != null && !articleResults.getArticles().isEmpty())
                        areas.add(articleResults);
                    break;
                case "articleItemResults":
                    if (articleItemResults != null && articleItemResults.getArticles() != null && !articleItemResults.getArticles().isEmpty()) {
                        // Writes the tag onto the stored object itself, so it stays set after
                        // getAreas returns; repeated calls write the same value.
                        articleItemResults.setRecommendArea("home_article_item");
                        areas.add(articleItemResults);
                    }
                            break;
                case "groupResults":
                    if (groupResults != null && groupResults.getProducts() != null && !groupResults.getProducts().isEmpty())
                        areas.add(groupResults);
                    break;
                case "mallResults":
                    if (mallResults != null && mallResults.getMalls() != null && !mallResults.getMalls().isEmpty())
                        areas.add(mallResults);
                    break;
                case "panicResults":
                    // The panicResults section needs products somewhere: either in its own product
                    // list or, failing that, in at least one of its periods. Example: an empty
                    // product list with periods holding 0 and 3 products is shown, while periods
                    // holding only empty or null product lists hide the section.
                    if (panicResults == null) {
                        break;
                    } else {
                        if (panicResults.getProducts() != null && !panicResults.getProducts().isEmpty()) {
                            areas.add(panicResults);
                        } else if (panicResults.getPanicPeriodList() != null && !panicResults.getPanicPeriodList().isEmpty()) {
                            //判断panicPeriod是否不为空，如果为空，则不显示这一行，否则进入判断
                            boolean havePanic = false;
                            // Stops at the first period that has products, so later periods are
                            // not examined.
                            for (PanicPeriod period : panicResults.getPanicPeriodList()) {
                                if (period.getProducts() != null && !period.getProducts().isEmpty()) {
                                    havePanic = true;
                                    break;
                                }
                            }
                            if (havePanic) {
                                areas.add(panicResults);
                            }
                        }
                    }
                    break;
                case "productResults":
                    if (productResults != null && productResults.getProducts() != null && !productResults.getProducts().isEmpty()) {
                        // Forces showType to 10 on the stored object at every call, replacing
                        // whatever value it carried before.
                        productResults.setShowType(10);
                        areas.add(productResults);
                    }
                    break;
                case "labelsResults":
                    if (labelsResults != null && labelsResults.getLabels() != null && !labelsResults.getLabels().isEmpty())
                        areas.add(labelsResults);
                    break;
                default:
                    break;
            }
        }
        return areas;
    }

    public List<NewBanner> getAdvResults() {
        return advResults;
    }

    public void setAdvResults(List<NewBanner> advResults) {
        this.advResults = advResults;
    }

    public List<NewBanner> getAdvFixedResults() {
        return advFixedResults;
    }

    public void setAdvFixedResults(List<NewBanner> advFixedResults) {
        this.advFixedResults = advFixedResults;
    }

    public List<Quick> getQuickMenuResults() {
        return quickMenuResults;
    }

    public void setQuickMenuResults(List<Quick> quickMenuResults) {
        this.quickMenuResults = quickMenuResults;
    }

    public List<NewBanner> getTopBannerResults() {
        return topBannerResults;
    }

    public void setTopBannerResults(List<NewBanner> topBannerResults) {
        this.topBannerResults = topBannerResults;
    }

    public List<String> getSeq() {
        return seq;
    }

    public void setSeq(List<String> seq) {
        this.seq = seq;
    }

    public ArticleArea getArticleResults() {
        return articleResults;
    }

    public void setArticleResults(ArticleArea articleResults) {
        this.articleResults = articleResults;
    }

    public ArticleArea getArticleItemResults() {
        return articleItemResults;
    }

    public void setArticleItemResults(ArticleArea articleItemResults) {
        this.articleItemResults = articleItemResults;
    }

    public ProductArea getGroupResults() {
        return groupResults;
    }

    public void setGroupResults(ProductArea groupResults) {
        this.groupResults = groupResults;
    }

    public MallArea getMallResults() {
        return mallResults;
    }

    public void setMallResults(MallArea mallResults) {
        this.mallResults = mallResults;
    }

    public ProductArea getPanicResults() {
        return panicResults;
    }

    public void setPanicResults(ProductArea panicResults) {
        this.panicResults = panicResults;
    }

    public ProductArea getProductResults() {
        return productResults;
    }

    public void setProductResults(ProductArea productResults) {
        this.productResults = productResults;
    }

    public LabelArea getLabelsResults() {
        return labelsResults;
    }

    public void setLabelsResults(LabelArea labelsResults) {
        this.labelsResults = labelsResults;
    }
}
