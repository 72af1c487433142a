package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.Product;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prices and sizes on screen.
 * <p>
 * Prices travel in cents; {@link #formatPrice(long)} shows them as yuan with two decimals
 * (1250 -> "12.50", -300 -> "-3.00"). Texts from the resources write money with "¥" and goods
 * with the unit of R.string.productUnit: the money methods put the app's R.string.money_unit in
 * place of "¥", the unit methods put the product's own unit in place of the default one. The
 * style methods do that on a TextView and make the amount stand out: the currency sign smaller,
 * the amount in the highlight colour.
 */
public class PriceFormatter {

    /** The money sign the resource texts are written with. */
    public static final String MONEY_SIGN = "¥";

    private static final Pattern AMOUNT = Pattern.compile("-?\\d+(\\.\\d+)?");

    private PriceFormatter() {
    }

    // ---- cents and yuan

    public static String formatPrice(long cents) {
        return new BigDecimal(cents).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String format(long cents) {
        return formatPrice(cents);
    }

    public static BigDecimal toDecimal(long cents) {
        return new BigDecimal(cents).movePointLeft(2);
    }

    public static double toYuan(long cents) {
        return cents / 100d;
    }

    /**
     * Yuan as typed ("12.5") to cents (1250); 0 for an empty or unreadable text.
     */
    public static long toCents(String yuan) {
        if (TextUtils.isEmpty(yuan)) return 0;
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- money sign and unit in texts

    public static String formatPriceText(Context context, String text) {
        if (text == null) return null;
        String money = context.getString(R.string.money_unit);
        return text.replace(MONEY_SIGN, money);
    }

    public static String replaceMoneyUnit(Context context, String text) {
        return formatPriceText(context, text);
    }

    public static String formatPrice(Context context, String text) {
        return formatPriceText(context, text);
    }

    public static String formatMoney(Context context, String text) {
        return formatPriceText(context, text);
    }

    public static String format(Context context, String text) {
        return formatPriceText(context, text);
    }

    /**
     * Puts the product's unit in place of the default unit (R.string.productUnit); an empty unit
     * keeps the text as it is.
     */
    public static String replaceUnit(Context context, String text, String unit) {
        if (text == null || TextUtils.isEmpty(unit)) return text;
        return text.replace(context.getString(R.string.productUnit), unit);
    }

    public static String withUnit(Context context, String text, String unit) {
        return replaceUnit(context, text, unit);
    }

    public static String appendUnit(Context context, String text, String unit) {
        return replaceUnit(context, text, unit);
    }

    /**
     * Puts the given unit in place of the default one, and the app's money sign in place of "¥".
     */
    public static String formatWithUnit(Context context, String text, String unit) {
        String result = formatPriceText(context, text);
        String defaultUnit = context.getString(R.string.productUnit);
        return TextUtils.isEmpty(unit) || result == null ? result : result.replace(defaultUnit, unit);
    }

    public static String formatPrice(Context context, String text, String unit) {
        return formatWithUnit(context, text, unit);
    }

    public static String formatSubject(Context context, String text, String unit) {
        return formatWithUnit(context, text, unit);
    }

    public static String formatOrderSubject(Context context, String text, String unit) {
        return formatWithUnit(context, text, unit);
    }

    public static void setUnit(TextView textView, String unit) {
        textView.setText(replaceUnit(textView.getContext(), textView.getText().toString(), unit));
    }

    public static void appendUnit(TextView textView, String unit) {
        setUnit(textView, unit);
    }

    public static void applyUnit(TextView textView, String unit) {
        setUnit(textView, unit);
    }

    // ---- styled price texts

    /**
     * The text with the app's money sign, the sign at 70% size.
     */
    public static CharSequence formatPriceSpan(Context context, String text) {
        String result = formatPriceText(context, text);
        SpannableString span = new SpannableString(result);
        String money = context.getString(R.string.money_unit);
        int index = TextUtils.isEmpty(money) ? -1 : result.indexOf(money);
        while (index >= 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), index, index + money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = result.indexOf(money, index + money.length());
        }
        return span;
    }

    public static CharSequence formatPriceSpan(String text) {
        SpannableString span = new SpannableString(text);
        int index = text.indexOf(MONEY_SIGN);
        while (index >= 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), index, index + MONEY_SIGN.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(MONEY_SIGN, index + MONEY_SIGN.length());
        }
        return span;
    }

    public static CharSequence toStyledText(String text) {
        return formatPriceSpan(text);
    }

    public static CharSequence toStyledText(Context context, String text) {
        return formatPriceSpan(context, text);
    }

    public static CharSequence formatCurrencyText(Context context, String text) {
        return formatPriceSpan(context, text);
    }

    public static CharSequence formatCurrency(Context context, String text) {
        return formatPriceSpan(context, text);
    }

    public static CharSequence stylePrice(Context context, String text) {
        return formatPriceSpan(context, text);
    }

    /**
     * The app's money sign in the TextView's text, the sign smaller.
     */
    public static void applyPriceStyle(TextView textView) {
        textView.setText(formatPriceSpan(textView.getContext(), textView.getText().toString()));
    }

    /**
     * As {@link #applyPriceStyle(TextView)}, the amount in bold when bold is true.
     */
    public static void applyPriceStyle(TextView textView, boolean bold) {
        scaleText(textView, 1f, bold);
    }

    public static void applyPriceStyle(TextView textView, SpannableString text) {
        textView.setText(text);
    }

    public static void setSpannableText(TextView textView, SpannableString text) {
        textView.setText(text);
    }

    public static void setPriceStyle(TextView textView, boolean bold) {
        applyPriceStyle(textView, bold);
    }

    /**
     * The product's price text: bold, except for a points-shop product whose text names points.
     */
    public static void setPriceStyle(TextView textView, Product product) {
        applyPriceStyle(textView, !product.isIntegralShopFlag());
    }

    public static void applyPriceStyle(TextView textView, Product product) {
        setPriceStyle(textView, product);
    }

    public static void format(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void formatPrice(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void formatView(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void applyStyle(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void applyPriceSpanStyle(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void applyMemberPriceStyle(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void applyValueStyle(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void stylePrice(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void stylePriceText(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void styleSinglePrice(TextView textView) {
        applyPriceStyle(textView);
    }

    public static void styleFee(TextView textView) {
        applyPriceStyle(textView);
    }

    /**
     * The app's money sign in the text, the amount (the first number) at the given relative size
     * and in bold when bold is true.
     */
    public static void scaleText(TextView textView, float size, boolean bold) {
        Context context = textView.getContext();
        String text = formatPriceText(context, textView.getText().toString());
        SpannableString span = new SpannableString(formatPriceSpan(context, text));
        Matcher matcher = AMOUNT.matcher(text);
        if (matcher.find()) {
            if (size != 1f) {
                span.setSpan(new RelativeSizeSpan(size), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }

    public static void setPriceStyle(TextView textView, float size, boolean bold) {
        scaleText(textView, size, bold);
    }

    public static void stylePriceText(TextView textView, float size, boolean bold) {
        scaleText(textView, size, bold);
    }

    public static void scalePriceText(TextView textView, float size, boolean bold) {
        scaleText(textView, size, bold);
    }

    public static void applyRelativeSize(TextView textView, float size, boolean bold) {
        scaleText(textView, size, bold);
    }

    public static void setBoldPrice(TextView textView) {
        scaleText(textView, 1f, true);
    }

    /**
     * The amounts in the TextView's text in the highlight colour.
     */
    public static void highlight(TextView textView) {
        Context context = textView.getContext();
        String text = formatPriceText(context, textView.getText().toString());
        SpannableString span = new SpannableString(text);
        int color = context.getResources().getColor(R.color.text_color_high_light);
        Matcher matcher = AMOUNT.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            String money = context.getString(R.string.money_unit);
            if (!TextUtils.isEmpty(money) && start >= money.length() && text.startsWith(money, start - money.length())) {
                start -= money.length();
            }
            span.setSpan(new ForegroundColorSpan(color), start, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    public static void highlightPrice(TextView textView) {
        highlight(textView);
    }

    public static void highlightPrices(TextView textView) {
        highlight(textView);
    }

    public static void highlightDeduction(TextView textView) {
        highlight(textView);
    }

    public static void styleDeduction(TextView textView) {
        highlight(textView);
    }

    public static void styleEarning(TextView textView) {
        highlight(textView);
    }

    public static void styleSecondaryPrice(TextView textView) {
        highlight(textView);
    }

    public static void applyDiscountStyle(TextView textView) {
        highlight(textView);
    }

    /**
     * A crossed-out (former) price.
     */
    public static void strikeThrough(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    public static void applyStrikeThrough(TextView textView) {
        strikeThrough(textView);
    }

    /**
     * A points-shop price reads "points + money"; any other price is styled as a price.
     */
    public static void applyIntegralPrice(TextView textView, boolean integralShop, int integralAmount, long price) {
        if (integralShop) {
            Context context = textView.getContext();
            textView.setText(formatPriceText(context, context.getString(R.string.mcommon_integral_price, integralAmount, formatPrice(price))));
        } else {
            applyPriceStyle(textView);
        }
    }

    public static void applyIntegralPriceStyle(TextView textView, boolean integralShop, int integralAmount, long price) {
        applyIntegralPrice(textView, integralShop, integralAmount, price);
    }

    public static void setIntegralPriceStyle(TextView textView, boolean integralShop, int integralAmount, long price) {
        applyIntegralPrice(textView, integralShop, integralAmount, price);
    }

    /**
     * An ordered item's price in the given colour: "points + money" for a points-shop order, else
     * the TextView's price text styled as a price.
     */
    public static void format(TextView textView, int colorRes, boolean integralShop, Item item) {
        applyIntegralPrice(textView, integralShop, item.getIntegralShopAmount(), item.getPrice());
        textView.setTextColor(textView.getContext().getResources().getColor(colorRes));
    }

    /**
     * The order total: "points + money" when points are paid, else the money; in the given colour.
     */
    public static void showTotalWithIntegral(TextView textView, int colorRes, boolean withIntegral, int integralAmount, long total) {
        Context context = textView.getContext();
        if (withIntegral) {
            textView.setText(formatPriceText(context, context.getString(R.string.mcommon_integral_price, integralAmount, formatPrice(total))));
        } else {
            textView.setText(formatPriceText(context, MONEY_SIGN + formatPrice(total)));
        }
        textView.setTextColor(context.getResources().getColor(colorRes));
    }

    /**
     * The commission a sharer earns: shown from one cent up, hidden otherwise.
     */
    public static void showDistributionBenefits(TextView textView, long benefits) {
        if (benefits >= 1) {
            Context context = textView.getContext();
            textView.setText(formatPriceText(context, context.getString(R.string.mcommon_distribution_benefits, formatPrice(benefits))));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    // ---- sizes

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The screen height, the size scroll thresholds are measured against.
     */
    public static int getScreenSize(Context context) {
        return getScreenHeight(context);
    }

    /**
     * The product pictures' banner is square, as wide as the screen.
     */
    public static int getBannerHeight(Activity activity) {
        return getScreenWidth(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
