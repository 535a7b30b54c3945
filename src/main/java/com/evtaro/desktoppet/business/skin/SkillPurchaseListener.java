/*
 * Completes a skill purchase after the confirm dialog closes. It compares the stored gold with the
 * item's price and shows a short-of-money dialog if there is not enough. Otherwise it adds the
 * skill id to the active entry of the account's skill store, writes the serialized skills and the
 * reduced balance into the account values, and uploads them. The item is marked learned, the grid
 * refreshed, a toast shown and SkillCenter.addSetAsync called only after a successful upload. For
 * the weather skill it also offers the location screen when no location is stored.
 */
package com.evtaro.desktoppet.business.skin;

import android.widget.Toast;

import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.anquao.wedoyr.R;

final class SkillPurchaseListener implements CustomAlertDialog.DismissListener {
    final RoleProvider.RoleItem skillItem;
    final SkinActivity.SkillAdapter adapter;

    SkillPurchaseListener(SkinActivity.SkillAdapter adapter, RoleProvider.RoleItem skillItem) {
        this.adapter = adapter;
        this.skillItem = skillItem;
    }

    @Override
    public final void onDismiss() {
        // Gold is the account's "wealthy" value, defaulting to 0, and the item's type field serves
        // as the price.
        int money = AccountManager.getInstance().getInt("wealthy", 0);
        if (money < skillItem.type) {
            final CustomAlertDialog dialog = new CustomAlertDialog(adapter.activity);
            dialog.title = "提示";
            dialog.message = adapter.activity.getString(R.string.skill_short_of_money);
            dialog.okText = "全是眼泪";
            dialog.show();
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            int skillId = skillItem.id;
            int price = skillItem.type;
            boolean bought = false;
            // A break out of this labelled block skips the error log at its end; every path leaves
            // bought false unless the upload succeeds.
            purchase:
            {
                // Without a skill store nothing is written, and the block ends with bought false.
                if (accountManager.roleSkill != null) {
                    int balance = accountManager.getInt("wealthy", 0);
                    // The balance is read again here, so the later deduction uses this fresh value
                    // rather than the one checked above.
                    if (balance < price) {
                        new StringBuilder("AccountManager::buySkill: not have enough money, skill id:").append(skillId)
                                .append(", value:").append(price).append(", you have:").append(balance);
                    } else if (!accountManager.roleSkill.checkSkill(accountManager.roleSkill.roleId, skillId)) {
                        if (accountManager.values != null) {
                            AccountManager.RoleSkill skillStore = accountManager.roleSkill;
                            // 1: already owned, 0: added, -1: no current entry
                            int result;
                            // Both 1 and 0 go on to write. The value -1 means there is no active
                            // entry (negative index or empty list), and that case falls through to
                            // the error log.
                            if (skillStore.activeIndex >= 0 && skillStore.skills.size() > 0) {
                                AccountManager.RoleSkill.Skill entry =
                                        (AccountManager.RoleSkill.Skill) skillStore.skills.get(skillStore.activeIndex);
                                if (entry.levels.contains(skillId)) {
                                    result = 1;
                                } else {
                                    entry.levels.add(Integer.valueOf(skillId));
                                    result = 0;
                                }
                            } else {
                                result = -1;
                            }
                            if (result >= 0) {
                                // The whole skill store is serialized with composeString and
                                // stored together with the new balance before upload; for example,
                                // a balance of 100 and a price of 30 store 70.
                                accountManager.values.put("skills", accountManager.roleSkill.composeString());
                                accountManager.values.put("wealthy", Integer.valueOf(balance - price));
                                if (accountManager.upload()) {
                                    new StringBuilder("AccountManager::buySkill: skill buy success, skill id:")
                                            .append(skillId).append(", value:").append(price);
                                    SkillCenter.getInstance().addSetAsync(skillId);
                                    bought = true;
                                }
                                // The block is left here whether or not the upload worked, so a
                                // failed upload skips the error log but still leaves bought false.
                                break purchase;
                            }
                        }
                        new StringBuilder("AccountManager::buySkill: buy error, skill id:").append(skillId)
                                .append(", value:").append(price);
                    }
                }
            }

            // The stored value is passed in, so showGold finds it equal to the stored balance and
            // only refreshes the label.
            adapter.activity.showGold(AccountManager.getInstance().getInt("wealthy", 0));
            // A purchase that was not stored is not shown as learned.
            if (!bought) {
                return;
            }

            // Status 0 makes the next bind hide the price, and makes a later tap open the
            // information dialog instead of the confirm dialog.
            skillItem.status = 0;
            adapter.activity.recyclerView.getAdapter().notifyDataSetChanged();

            String info = "已学得\"" + skillItem.name + "\"技能";
            String des = skillItem.extra;
            adapter.activity.toast = Toast.makeText(adapter.activity, info + "\n" + des, Toast.LENGTH_LONG);
            adapter.activity.toast.show();

            // weather skill needs a location
            if (skillItem.id == 3) {
                new CityControllers();
                // When no location is stored, the dialog's dismiss handler, OpenLocationListener,
                // opens the location screen.
                if (!CityControllers.getCityController(adapter.activity.getApplicationContext()).hasLocation()) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(adapter.activity);
                    dialog.title = "提示";
                    dialog.message = "咦。。。有个小问题，小白还不知道\n你在哪儿呢，快去设置吧";
                    dialog.positiveText = "设置地点";
                    dialog.negativeText = "以后再试";
                    dialog.show();

                    dialog.dismissListener = new OpenLocationListener(adapter);
                }
            }
        }

    }
}
