/*
 * Binds each home-page area into one generic row, a title above a linear container rebuilt on
 * every bind. The area's subclass, tested in turn with instanceof, decides which entries are
 * added. Banners become full-width images, and every other kind becomes a padded text line. Only
 * products and shops are tappable: products open a product detail and shops start the shop page. A
 * separate banner view outside the list is shown when a top-banner area is bound and hidden again
 * by reset.
 */
package com.ixdelin.mobile.module.business.adapters.area;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ArticleArea;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.ChannelArea;
import com.ixdelin.mobile.module.business.models.ChannelData;
import com.ixdelin.mobile.module.business.models.HomeReserveArea;
import com.ixdelin.mobile.module.business.models.HomeReserveLabelArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.PanicPeriodArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * The areas of the business home page, one row each: a title and the area's entries (banners,
 * quick entries, products, articles, shops, brands, channels, flash-sale products, reservations).
 */
public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, build entry views and start activities from taps.
     */
    private final Context context;
    private final List<Area> areas;
    /**
     * Optional; when null, banner areas only add their images to the row.
     */
    private View bannerView;

    public AreaAdapter(Context context, List<Area> areas) {
        this.context = context;
        this.areas = areas;
    }

    /**
     * The view behind the list that shows while the areas hold top banners.
     */
    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Hides the banner view before rebinding, so it ends up visible only if a top-banner area is
     * bound again.
     */
    public void reset() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One view type for all areas; the content differs only in the child views added during
        // binding.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_home_area, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Area area = areas.get(position);
        TextView title = (TextView) holder.itemView.findViewById(R.id.area_title);
        // The alias takes priority whenever it is non-null, even if it is empty.
        title.setText(area.getAlias() != null ? area.getAlias() : area.getDefaultName());
        LinearLayout content = (LinearLayout) holder.itemView.findViewById(R.id.area_content);
        // Clears entries left by the area this reused row showed before, so entries never pile up.
        content.removeAllViews();
        if (area instanceof BannerArea) {
            // Banner rows hide the title, so other kinds must set it visible again below.
            title.setVisibility(View.GONE);
            // Only the area whose recommend area is "topBannerResults" shows the outside banner
            // view; other banner areas only add images.
            if (bannerView != null && "topBannerResults".equals(area.getRecommendArea())) {
                bannerView.setVisibility(View.VISIBLE);
            }
            for (NewBanner banner : ((BannerArea) area).getBanners()) {
                // Each banner is a full-width image 120 dp tall.
                addImage(content, banner.getBannerImg(), 120);
            }
            return;
        }
        // Restores the title a reused banner row may have hidden.
        title.setVisibility(View.VISIBLE);
        // An area matching none of these types shows only its title.
        if (area instanceof QuickArea) {
            for (Quick quick : ((QuickArea) area).getQuicks()) {
                addText(content, quick.getName(), null);
            }
        } else if (area instanceof ProductArea) {
            addProducts(content, ((ProductArea) area).getProducts());
        } else if (area instanceof PanicPeriodArea) {
            // Products from all flash-sale periods are added one after another in the same
            // container.
            for (PanicPeriod period : ((PanicPeriodArea) area).getPanicPeriods()) {
                addProducts(content, period.getProducts());
            }
        } else if (area instanceof ArticleArea) {
            for (Cms article : ((ArticleArea) area).getArticles()) {
                addText(content, article.getTitle(), null);
            }
        } else if (area instanceof MallArea) {
            for (final BusinessShop shop : ((MallArea) area).getMalls()) {
                addText(content, shop.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the shop page for this shop, passing its object id under the
                        // extra "id".
                        context.startActivity(new Intent(context, ShopActivity.class).putExtra("id", shop.getObjectId()));
                    }
                });
            }
        } else if (area instanceof LabelArea) {
            for (Brand brand : ((LabelArea) area).getLabels()) {
                addText(content, brand.getName(), null);
            }
        } else if (area instanceof ChannelArea) {
            for (ChannelData channel : ((ChannelArea) area).getDataList()) {
                addText(content, channel.getName(), null);
            }
        } else if (area instanceof HomeReserveArea) {
            for (ReserveItem item : ((HomeReserveArea) area).getItems()) {
                addText(content, item.getName(), null);
            }
        } else if (area instanceof HomeReserveLabelArea) {
            for (ReserveCategory category : ((HomeReserveLabelArea) area).getItems()) {
                addText(content, category.getName(), null);
            }
        }
    }

    /**
     * Adds one tappable text line per product, each opening the product detail by id. A null list
     * adds nothing.
     */
    private void addProducts(LinearLayout content, List<Product> products) {
        if (products == null) {
            return;
        }
        for (final Product product : products) {
            addText(content, product.getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LimitBuyUtil.openProductDetail(context, product.getId());
                }
            });
        }
    }

    /**
     * Converts the height from dp to pixels and crops the image to fill the full width at that
     * height.
     */
    private void addImage(LinearLayout content, String url, int heightDp) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, heightDp)));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until the image has loaded.
        ImageLoader2.with(context).load(url).placeholder(R.mipmap.def_item).into(image);
        content.addView(image);
    }

    /**
     * Each line is padded by 8 dp on every side; a null listener leaves the line without a tap
     * action.
     */
    private void addText(LinearLayout content, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        int pad = DisplayUtils.dpToPx(context, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setOnClickListener(listener);
        content.addView(view);
    }
}
