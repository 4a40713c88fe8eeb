/*
 * Display data for one task's detail: fixed headings, the title, the reward items and a claim
 * label. The claim label is non-empty only when the task is eligible, and TaskDetailPanel matches
 * that text on click.
 */
package com.solnonia.quest.ui;

import com.cyvolia.text.HtmlTags;

final class TaskInfo {
    final String claimLabel;
    final String objectiveLabel;
    final String title;
    final String rewardLabel;
    final RewardItem[] rewards;
    
    TaskInfo(final boolean eligible, final String title, final RewardItem[] items) {
        this.claimLabel = (eligible ? "领取奖励" : "");
        this.objectiveLabel = HtmlTags.sizedColorFont(20, "目标描述", 16755247);
        this.title = title;
        this.rewardLabel = HtmlTags.sizedColorFont(20, "目标奖励", 16755247);
        this.rewards = items;
    }
}
