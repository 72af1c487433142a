/*
 * Shows ShoppingCard rows with check marks. The choice lives in each card's select flag, not in
 * the adapter, so the caller finds the chosen cards by reading the same list it passed in. A tap
 * flips the flag and redraws just that row. maxGiftCardFee is only stored and returned; nothing
 * here compares it with the cards that are chosen.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.ShoppingCard;

import java.util.List;

/**
 * The user's gift cards; a tap marks a card chosen or not (the screens collect the chosen ones).
 * maxGiftCardFee is what the order can take from gift cards.
 */
public class ShoppingCardAdapter extends RecyclerView.Adapter<ShoppingCardAdapter.CardHolder> {
    private final Context context;
    private final List<ShoppingCard> cards;
    private final long maxGiftCardFee;

    public ShoppingCardAdapter(Context context, List<ShoppingCard> cards) {
        // Without a third argument the limit is 0.
        this(context, cards, 0);
    }

    public ShoppingCardAdapter(Context context, List<ShoppingCard> cards, long maxGiftCardFee) {
        this.context = context;
        this.cards = cards;
        this.maxGiftCardFee = maxGiftCardFee;
    }

    public long getMaxGiftCardFee() {
        return maxGiftCardFee;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.mcommon_item_shopping_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final ShoppingCard card = cards.get(position);
        // The card id is turned into a string and put into the resource's placeholder.
        holder.title.setText(context.getString(R.string.mcommon_shopping_card_no, String.valueOf(card.getId())));
        holder.check.setImageResource(card.isSelect() ? R.drawable.mis_btn_selected : R.drawable.mis_btn_unselected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed on the card itself, so the choice survives recycling and a
                // later rebind shows it.
                card.setSelect(!card.isSelect());
                // getAdapterPosition gives the row's position now rather than at bind time, so the
                // redraw reaches the right row even if items moved after binding.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cards == null ? 0 : cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView check;

        CardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.shopping_card_title);
            check = (ImageView) itemView.findViewById(R.id.shopping_card_check);
        }
    }
}
