/*
 * Handles a tap on a skill tile. The tapped item is read from the view tag set during binding,
 * stored as the screen's selected skill, and shown in the screen's shared alert dialog. A learned
 * item gets an information dialog with the item's extra text. Any other item that is not a
 * placeholder gets a confirm dialog whose dismiss handler runs the purchase. Tapping the weather
 * skill also clears its stored "new" hint flag, so the badge drawn at bind time stays hidden on
 * later binds.
 */
package com.evtaro.desktoppet.business.skin;

import android.content.SharedPreferences;
import android.view.View;

import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;
import com.evtaro.desktoppet.util.VersionFlags;

final class SkillItemClickListener implements View.OnClickListener {
    final SkinActivity.SkillAdapter adapter;

    SkillItemClickListener(SkinActivity.SkillAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        SkinActivity.SkillAdapter skillAdapter = adapter;
        // The tag is the RoleItem that onBindViewHolder sets on every bound tile, so this cast
        // matches the binding.
        final RoleProvider.RoleItem selectedSkillItem = (RoleProvider.RoleItem) v.getTag();

        // placeholder items are not clickable
        if (selectedSkillItem.status == 2) {
            return;
        }

        skillAdapter.activity.selectedSkill = selectedSkillItem;

        // weather skill: the "new" hint is shown only until first click
        if (selectedSkillItem.id == 3) {
            VersionFlags vf = VersionFlags.create(skillAdapter.activity.getApplicationContext());
            // The flag is written back only while it is still true, so repeated taps cause no
            // further preference writes.
            if (vf.weatherSkillTips) {
                vf.weatherSkillTips = false;
                SharedPreferences.Editor editor = vf.prefs.edit();
                editor.putBoolean("weather_skill_tips", vf.weatherSkillTips);
                editor.apply();
            }
        }

        if (selectedSkillItem.status == 0) {
            skillAdapter.ensureAlertDialog();
            CustomAlertDialog dialog = skillAdapter.activity.alertDialog;
            dialog.title = selectedSkillItem.name;
            dialog.message = selectedSkillItem.extra;
            dialog.okText = "帅爆了";
            dialog.show();
            skillAdapter.activity.pendingText = "";

        } else {
            skillAdapter.ensureAlertDialog();
            CustomAlertDialog dialog = skillAdapter.activity.alertDialog;
            dialog.title = selectedSkillItem.name;
            String info = "确认学习\"" + selectedSkillItem.name + "\"技能吗?";
            // The item's type field holds the price, which is the same value the tile shows for
            // items on sale.
            int price = selectedSkillItem.type;
            dialog.message = info + "\n需要花费" + price + "金币。";
            dialog.okText = "";
            dialog.positiveText = "学学学";
            dialog.negativeText = "我们不约";
            // Gold is checked and deducted in SkillPurchaseListener, which this dialog calls once
            // it is dismissed.
            dialog.dismissListener = new SkillPurchaseListener(skillAdapter, selectedSkillItem);
            dialog.show();

            skillAdapter.activity.pendingText = "";
        }
    }
}
