/*
 * Shows the skill shop: a two-column grid of items from the bay store's role list, with the
 * current gold in a header label. SkillAdapter binds each item to a tile according to its status
 * (learned, for sale or placeholder) and gives every tile a SkillItemClickListener. These
 * listeners share the activity's alert dialog, selected item, pending text and toast fields
 * through the adapter. After a purchase, SkillPurchaseListener calls showGold and notifies the
 * adapter. Pausing the screen cancels any purchase toast still showing.
 */
package com.evtaro.desktoppet.business.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtaro.desktoppet.base.SingleActivity;
import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.util.Utils;
import com.evtaro.desktoppet.util.VersionFlags;
import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤界面
 */
public class SkinActivity extends SingleActivity {
    /**
     * Reads skillList at each call, so it uses the list that onCreate assigns before the adapter
     * is created.
     */
    public final class SkillAdapter extends RecyclerView.Adapter {
        public final class SkillViewHolder extends RecyclerView.ViewHolder {
            ImageView displayImage;
            View priceLayout;
            TextView priceText;
            TextView nameText;
            TextView desText;
            View imageContainer;
            View wordContainer;
            View extendView;
            View newLabel;

            public SkillViewHolder(View itemView) {
                super(itemView);
            }
        }

        private LayoutInflater inflater;

        /**
         * Lets the listener classes in this package reach the activity's fields and methods
         * through the adapter.
         */
        final SkinActivity activity = SkinActivity.this;

        public SkillAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.skin_item, parent, false);
            SkillViewHolder mHolder = new SkillViewHolder(v);

            mHolder.displayImage = (ImageView) v.findViewById(R.id.action_display);
            mHolder.priceLayout = v.findViewById(R.id.action_price_lay);
            mHolder.priceText = (TextView) v.findViewById(R.id.action_item_price);
            mHolder.nameText = (TextView) v.findViewById(R.id.action_name);
            mHolder.desText = (TextView) v.findViewById(R.id.action_des);

            mHolder.imageContainer = v.findViewById(R.id.img_con);
            mHolder.wordContainer = v.findViewById(R.id.word_con);
            mHolder.extendView = v.findViewById(R.id.extend);
            mHolder.newLabel = v.findViewById(R.id.action_new_label);

            // The listener finds its item through the view tag, so it stays valid when the holder
            // is rebound to another position.
            v.setOnClickListener(new SkillItemClickListener(this));
            return mHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SkillViewHolder h = (SkillViewHolder) holder;
            // skillList is a raw List whose elements are cast to RoleProvider.RoleItem.
            RoleProvider.RoleItem skillItem = (RoleProvider.RoleItem) skillList.get(position);
            final String name = skillItem.iconName;
            // The drawable is looked up by the item's icon name at runtime; a name with no
            // matching drawable yields id 0.
            int res = SkinActivity.this.getResources().getIdentifier(name,
                    "drawable", SkinActivity.this.getPackageName());

            h.displayImage.setImageResource(res);
            // SkillItemClickListener reads this tag to learn which item was tapped.
            h.itemView.setTag(skillItem);

            // status 0: learned, 1: for sale, 2: placeholder item
            h.imageContainer.setVisibility(View.VISIBLE);
            // Visibility is reset before branching because a recycled holder may still show the
            // placeholder layout of a status 2 item it held before.
            h.wordContainer.setVisibility(View.VISIBLE);
            h.extendView.setVisibility(View.GONE);
            if (skillItem.status == 0) {
                h.priceLayout.setVisibility(View.GONE);
            } else if (skillItem.status == 2) {
                h.imageContainer.setVisibility(View.GONE);
                h.wordContainer.setVisibility(View.GONE);
                h.extendView.setVisibility(View.VISIBLE);
            } else if (skillItem.status == 1) {
                h.priceLayout.setVisibility(View.VISIBLE);
                // The price shown is the item's type field, the same value the purchase deducts.
                h.priceText.setText("" + skillItem.type);
            }

            // weather skill
            if (skillItem.id == 3) {
                VersionFlags vf = VersionFlags.create(SkinActivity.this.getApplicationContext());
                // The badge shows only while the weather tips flag is still set and the firstTime
                // flag is false; tapping the item clears the tips flag.
                boolean isNew = vf.weatherSkillTips && !vf.firstTime;
                if (isNew) {
                    h.newLabel.setVisibility(View.VISIBLE);
                } else {
                    h.newLabel.setVisibility(View.INVISIBLE);
                }
            }
            
            h.nameText.setText(skillItem.name);
            h.desText.setText(skillItem.description);
        }

        @Override
        public int getItemCount() {
            return skillList.size();
        }

        /**
         * Creates the shared dialog on first use so that later taps reuse the same instance; the
         * return value is always true.
         */
        final boolean ensureAlertDialog() {
            if (alertDialog == null) {
                alertDialog = new CustomAlertDialog(SkinActivity.this);
            }
            return true;
        }
    }

    /**
     * Raw list of RoleProvider.RoleItem, replaced in onCreate with the bay store's roles.
     */
    private List skillList = new ArrayList<>();
    RecyclerView recyclerView;
    CustomAlertDialog alertDialog;
    RoleProvider.RoleItem selectedSkill;
        
    /**
     * The click listener resets this to empty after each dialog it shows.
     */
    String pendingText = "";

    /**
     * Holds the last purchase toast so that onPause can cancel it.
     */
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_lay);

        final AccountManager accountManager = AccountManager.getInstance();
        // This passes the stored balance itself, so only the label changes and nothing is written.
        showGold(accountManager.getInt("wealthy", 0));

        skillList = Utils.getBayStore().getRoles();

        recyclerView = (RecyclerView) findViewById(R.id.action_list);
        GridLayoutManager layoutManager;
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        SkillAdapter adapter = new SkillAdapter(this);
        recyclerView.setAdapter(adapter);

        // The spacing is 14dp converted to pixels for this screen.
        recyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dp2px(this, 14.0F)));
    }

    /**
     * Sets outRect.left to 0 for odd layout positions and leaves the other offsets as they are.
     * Position 0 is skipped. Position 1 becomes 0 after the minus one, which is even, so its left
     * offset is 0; position 2 becomes 1, which is odd, so it is left alone. A view with no holder
     * gets -1, which becomes -2, an even number, so its left offset is also 0.
     */
    public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
            int position = -1;
            if (vh != null) {
                position = vh.getLayoutPosition();
            }

            if (position != 0) {
                position -= 1;

                if (position % 2 == 0) {
                    outRect.left = 0;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling here keeps a long purchase toast from staying on screen after the user leaves
        // the shop.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

    }

    /**
     * Writes gold to storage only when it differs from the stored balance, is in the range 0 to
     * Integer.MAX_VALUE - 1, and the account values exist. The label is updated in every case.
     */
    final void showGold(int gold) {
        if (gold != AccountManager.getInstance().getInt("wealthy", 0)) {
            AccountManager accountManager = AccountManager.getInstance();
            if (gold >= 0 && gold < Integer.MAX_VALUE && accountManager.values != null) {
                accountManager.values.put("wealthy", Integer.valueOf(gold));
                accountManager.upload();
            }
        }
        ((TextView) findViewById(R.id.txt_gold_sum)).setText(String.valueOf(gold));
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
