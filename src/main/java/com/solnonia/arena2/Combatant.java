/*
 * Models one fighter on the arena. load reads its stats and sprite from a DataReader and places it
 * in a formation slot through reset. update runs once per frame and drives a phase cycle for
 * attacks: setupAttack computes keyframes, phase 1 dashes to the target, phase 2 plays the attack,
 * startRetreat begins phase 3, and phase 4 walks home. The same call also advances effects and
 * floating popups. render draws shadow, sprite, name, HP and energy bars, queued command icons,
 * popups and effects. Damage, death fade, commands and popups share reusable pooled objects whose
 * finished, consumed or easeType flags mark them free.
 */
package com.solnonia.arena2;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.geom.Bounds;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.SpriteKey;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

// 参与战斗的实体，封装精灵、动画、位移和效果管理
public final class Combatant {

    // 能量就绪特效的资源ID
    static final int[] animFrames = {5112, 2463, 4456, 3381, 4501, 3114, 4580, 4812};

    // 阵型间距与分层偏移
    static int columnSpacing = 0;
    /**
     * rowSpacing also shifts posX in stepBack and stepForward. While all three spacings are 0,
     * reset puts every slot on the same base point.
     */
    static int rowSpacing = 0;
    static int layerSpacing = 0;

    // 显示名称
    private String displayName;
    // 生命值上限
    private int maxHp;
    // 当前生命值
    private int hp;
    // 当前能量值
    private int energy;
    // 能量上限
    private int maxEnergy;
    // 创建精灵动画所用的参数
    private int animationSpeed;

    // 当前X坐标
    int posX;
    // 当前Y坐标
    int posY;
    // 初始/归位时的X坐标
    int homeX;
    // 初始/归位时的Y坐标
    int homeY;
    // 当前所在阵型行
    int row;
    // 初始/归位时所在阵型行
    int homeRow;

    // 在阵型中的槽位编号
    private byte slot;
    // 当前动作阶段（0=待机, 1=移动中, 2=动画中, 3=撤退中, 4=返回）
    private byte phase = 0;
    // 存活状态（0=存活, 1=消失中, 3=已移除）
    private byte status = 0;
    // 是否朝左
    protected boolean facingLeft = false;
    // 精灵选择器
    private SpriteKey animator = null;
    // 主精灵动画
    protected SpritePlayer sprite = null;
    // 能量就绪特效帧索引
    int frameIndex = 0;
    // 前景特效列表
    private List frontEffects = null;
    // 背景特效列表
    private List backEffects = null;
    // 飘字列表（伤害数字、图标等）
    private List popups = null;
    // 命令队列列表
    private List commands = null;
    // 身体形变模块
    protected Bounds bodyPath = new Bounds();
    // 头部形变模块
    protected Bounds headPath = new Bounds();
    // 初始能量值（用于重置）
    private int initialEnergy = 0;
    // 初始生命值（用于重置）
    private int initialHp = 0;
    // 消失淡出透明度
    int fadeLevel = 0;
    // 待处理的死亡标记（-1=无）
    int pendingPhase = 0;
    // 移动速度
    int moveSpeed = 50;
    // 冷却计时器
    int cooldown = 0;
    // 移动完成标记
    boolean moveFinished = false;
    // 攻击移动关键帧位置数组
    // [0..1]=战位, [2..3]=冲刺点, [4..5]=撞击点, [6..7]=目标附近
    int[] keyframes = new int[8];
    // 是否与目标同朝向（近身攻击对撞）
    boolean clashing = false;

    // 将其他飘字向上错开
    private void refreshPopups(TweenState current) {
        // Every popup except the new one is pushed up by its delay, which holds that popup's image
        // height. A popup whose image height is not yet known gets 30 instead.
        for (int i = 0; i < popups.size(); i++) {
            TweenState other = (TweenState) popups.get(i);
            if (other != current) {
                if (other.delay == 0) {
                    other.delay = 30;
                }
                // duration is subtracted from the popup's drawn Y in render, so adding delay here
                // lifts each older popup above the new one.
                other.duration += other.delay;
            }
        }
    }

    // 绘制特效列表，清理已完成的特效
    private void drawEffects(Renderer renderer, List list) {
        // A finished effect is removed in place, and i is stepped back so the next element, now
        // shifted to index i, is not skipped.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((AnimatedSprite) list.get(i)).finished) {
                    list.remove(i);
                    i--;
                } else {
                    AnimatedSprite effect = (AnimatedSprite) list.get(i);
                    boolean facing = facingLeft;
                    effect.draw(renderer);
                }
            }
        }
    }

    // 更新特效列表，推进动画帧
    private static void updateEffects(List list) {
        // Works like drawEffects: finished effects are dropped and the rest advance by one frame,
        // so effects that were only flagged finished disappear on the next update.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AnimatedSprite effect = (AnimatedSprite) list.get(i);
                if (effect.finished) {
                    list.remove(i);
                    i--;
                } else {
                    effect.advance();
                }
            }
        }
    }

    // 缓动接近目标坐标，返回是否到达
    private static boolean moveTowards(Combatant entity, int targetX, int targetY) {
        // Each axis snaps to the target once it would overshoot. A posX of 10 with target 14
        // becomes 16, is clamped to 14, and counts as reached.
        boolean reachedX = true;

        // X轴每帧6px向目标移动
        if (entity.posX < targetX) {
            entity.posX += 6;
            if (entity.posX >= targetX) {
                entity.posX = targetX;
            } else {
                reachedX = false;
            }
        } else if (entity.posX > targetX) {
            entity.posX -= 6;
            if (entity.posX <= targetX) {
                entity.posX = targetX;
            } else {
                reachedX = false;
            }
        }

        boolean reachedY = true;

        // Y轴每帧3px向目标移动
        if (entity.posY < targetY) {
            entity.posY += 3;
            if (entity.posY >= targetY) {
                entity.posY = targetY;
            } else {
                reachedY = false;
            }
        } else if (entity.posY > targetY) {
            entity.posY -= 3;
            if (entity.posY <= targetY) {
                entity.posY = targetY;
            } else {
                reachedY = false;
            }
        }

        // Returns true only when both axes sit exactly on the target, so a move finishes on the
        // frame the slower axis arrives.
        return reachedX && reachedY;
    }

    // 重置到待机位置和状态
    private void reset() {
        status = 0;
        pendingPhase = -1;
        fadeLevel = 0;
        phase = 0;

        // 根据朝向和槽位计算屏幕坐标
        if (facingLeft) {
            // Left-facing slots 0 to 8 fill rows of three. Slot 4 gives row 1, posY = height - 20
            // - layerSpacing and posX = columnSpacing + 20 + 2 * rowSpacing.
            posY = EngineDispatcher.getScreenHeight() - 20 + (slot / 3 - 2) * layerSpacing;
            row = slot / 3;
            posX = slot % 3 * columnSpacing + 20 + (3 - slot / 3) * rowSpacing;
        } else {
            // Right-facing slots count from 9. Slot 13 gives row 1, posY = height - 20 -
            // layerSpacing and posX = width - 70 - 2 * columnSpacing + rowSpacing.
            posY = EngineDispatcher.getScreenHeight() - 20 - Math.abs((slot - 9) / 3 - 2) * layerSpacing;
            posX = EngineDispatcher.getScreenWidth() - 70 - (3 - slot % 3) * columnSpacing - (3 - slot / 3) * rowSpacing;
            row = (slot - 9) / 3;
        }

        // 清除所有现有特效
        if (frontEffects != null) {
            // Effects are only flagged finished here; drawEffects or updateEffects removes them on
            // their next pass.
            for (int i = 0; i < frontEffects.size(); i++) {
                ((AnimatedSprite) frontEffects.get(i)).finished = true;
            }
        }
        if (backEffects != null) {
            for (int i = 0; i < backEffects.size(); i++) {
                ((AnimatedSprite) backEffects.get(i)).finished = true;
            }
        }
        // 清除所有飘字
        if (popups != null) {
            // easeType 2 marks a popup as free, so render skips it and acquirePopup may reuse it.
            for (int i = 0; i < popups.size(); i++) {
                ((TweenState) popups.get(i)).easeType = 2;
            }
        }
        // 标记所有命令为已消费
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                ((Command) commands.get(i)).consumed = true;
            }
        }

        // Home position and row are taken after the slot placement, so restoreAfterBattle and load
        // always return the fighter to its formation point.
        homeX = posX;
        homeY = posY;
        homeRow = row;
    }

    // 获取一个可用的飘字对象（取最后一个已结束的，没有则新建）
    private TweenState acquirePopup() {
        TweenState popup = null;

        // The first popup ever requested creates the list along with the popup.
        if (popups == null) {
            popups = new ArrayList();
            popup = new TweenState();
            popups.add(popup);
        } else {
            int i = 0;

            // After the loop, popup is the last entry whose easeType is 2. For entries A busy, B
            // free and C busy the result is B. If none is free, a new popup is appended.
            while (i < popups.size()) {
                TweenState candidate = (TweenState) popups.get(i);

                if ((candidate.easeType == 2 ? 1 : 0) == 0) {
                    candidate = popup;
                }

                i++;
                popup = candidate;
            }

            if (popup == null) {
                popup = new TweenState();
                popups.add(popup);
            }
        }

        return popup;
    }

    // 清除实体的所有渲染和特效资源
    public final void clear() {
        // 释放精灵
        if (sprite != null) {
            // After clear, sprite is null, so addEffect, playAnimation, startDeath and the phase 2
            // update need load to run again first.
            sprite.release();
        }
        sprite = null;

        // 标记所有特效为已完成
        if (frontEffects != null) {
            // Each effect is flagged finished and then has start called on it, so the effect lists
            // drop it on their next pass.
            for (int i = 0; i < frontEffects.size(); i++) {
                ((AnimatedSprite) frontEffects.get(i)).finished = true;
                ((AnimatedSprite) frontEffects.get(i)).start();
            }
        }
        if (backEffects != null) {
            for (int i = 0; i < backEffects.size(); i++) {
                ((AnimatedSprite) backEffects.get(i)).finished = true;
                ((AnimatedSprite) backEffects.get(i)).start();
            }
        }
        // 清除所有飘字
        if (popups != null) {
            for (int i = 0; i < popups.size(); i++) {
                ((TweenState) popups.get(i)).easeType = 2;
                popups.get(i);
            }
        }
        // 标记所有命令为已消费
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                ((Command) commands.get(i)).consumed = true;
            }
        }
    }

    // 添加命令到队列
    public final void addCommand(int commandId) {
        int i;

        // An id of -1 adds nothing.
        if (commandId != -1) {
            // 初始化命令列表
            if (commands == null) {
                commands = new ArrayList();
            }

            // 命令15：清除其他命令并占用首个槽位
            if (commandId == 15) {
                Command cmd = null;
                for (i = 0; i < commands.size(); i++) {
                    ((Command) commands.get(i)).consumed = true;
                    if (i == 0) {
                        cmd = (Command) commands.get(i);
                    }
                }
                if (cmd == null) {
                    cmd = new Command();
                    commands.add(cmd);
                }
                cmd.setCommand(commandId);
            } else {
                // 其他命令：如果已有未消费的命令15则不添加
                for (i = 0; i < commands.size(); i++) {
                    Command cmd = (Command) commands.get(i);
                    if (!cmd.consumed && cmd.command == 15) return;
                }
                // 寻找空闲命令槽
                Command cmd = null;
                // The first consumed entry is reused before the list grows, so the list only
                // lengthens when every slot is active.
                for (i = 0; i < commands.size(); i++) {
                    if (((Command) commands.get(i)).consumed) {
                        cmd = (Command) commands.get(i);
                        break;
                    }
                }
                if (cmd == null) {
                    cmd = new Command();
                    commands.add(cmd);
                }
                cmd.setCommand(commandId);
            }
        }
    }

    // 应用伤害/治疗，critical=true时为暴击样式
    public final void applyDamage(int amount, boolean critical) {
        // 更新生命值，限制不超过上限
        hp += amount;
        // Only the upper bound is clamped, so hp can fall below zero.
        if (hp > maxHp)
            hp = maxHp;

        // 生命值归零且未在消失中，触发死亡
        if (hp <= 0 && status != 1) {
            startDeath();
        }

        // 获取飘字对象
        TweenState popup = acquirePopup();
        // startX holds the number to draw and startY the image id chosen by sign and by the
        // critical flag. An amount of -35 draws 35 with the negative-amount image.
        popup.startX = Math.abs(amount);
        popup.looping = critical;

        // 根据暴击状态选择飘字资源
        if (critical) {
            popup.startY = amount < 0 ? 5389 : 2186;
        } else {
            popup.startY = amount < 0 ? 3155 : 2292;
        }

        // 重置飘字状态
        popup.endX = 0;
        popup.phase = 0;
        popup.elapsed = 0;
        popup.easeType = 0;
        popup.duration = 0;

        // 错开已有飘字
        refreshPopups(popup);
    }

    // 添加动画特效
    public final void addEffect(AnimatedSprite effect, int align, int layer) {
        // 按层添加到对应列表
        List list;
        // Layer 0 goes to frontEffects, which render draws after the sprite; any other layer goes
        // to backEffects, drawn first.
        if (layer == 0) {
            if (frontEffects == null)
                frontEffects = new ArrayList();
            list = frontEffects;
        } else {
            if (backEffects == null)
                backEffects = new ArrayList();
            list = backEffects;
        }

        list.add(effect);
        // The offsets are copied once, so the effect stays where the fighter was when it was
        // added.
        effect.offsetX = posX;

        // 根据对齐方式设置Y偏移
        if (align == 0) {
            // Align 0 anchors the effect at the sprite's top, 1 at its middle, and any other value
            // at the feet. Each case needs sprite to be non-null.
            effect.offsetY = posY - sprite.getBounds().height;
        } else if (align == 1) {
            effect.offsetY = posY - sprite.getBounds().height / 2;
        } else {
            effect.offsetY = posY;
        }
    }

    // 设置攻击目标，计算移动关键帧位置
    public final void setupAttack(Combatant target) {
        // Phase 1 makes update dash toward keyframes 6 and 7. moveFinished stays false until that
        // dash ends.
        phase = 1;
        moveFinished = false;
        clashing = false;
        keyframes[0] = posX;
        keyframes[1] = posY;
        // homeRow temporarily takes the target's row. Phase 4 sets it back to row when the fighter
        // reaches home.
        homeRow = target.row;

        // 根据朝向和目标位置计算关键帧
        if (target.facingLeft != facingLeft) {
            // 不同朝向（一方向左一方向右）
            if (target.facingLeft) {
                // When the two sides face each other, the stop point [6] is the body offset from
                // the target. The start point [4] is 12 pixels farther away, and [2], the retreat
                // end point, lies 12 pixels behind the attacker's own position.
                keyframes[2] = posX - 12;
                keyframes[6] = target.posX + Math.abs(bodyPath.x);
                keyframes[4] = keyframes[6] + 12;
            } else {
                keyframes[2] = posX + 12;
                keyframes[6] = target.posX - Math.abs(target.headPath.x) - bodyPath.width + Math.abs(bodyPath.x);
                keyframes[4] = keyframes[6] - 12;
            }
        } else {
            // 同朝向
            if (target.facingLeft) {
                // When both face the same way, the stop point is offset by both sprites' widths
                // and clashing is set.
                keyframes[6] = target.posX + target.sprite.getWidth() + target.bodyPath.width + Math.abs(sprite.getWidth());
                keyframes[4] = keyframes[6] + 12;
                keyframes[2] = posX + 12;
            } else {
                keyframes[2] = posX - 12;
                keyframes[6] = target.posX - target.sprite.getWidth() - Math.abs(sprite.getWidth());
                keyframes[4] = keyframes[6] - 12;
            }
            clashing = true;
        }

        // 计算Y方向关键帧
        if (posY < target.posY) {
            keyframes[5] = target.posY - 6;
            keyframes[7] = target.posY;
            keyframes[3] = posY + 6;
        } else if (posY > target.posY) {
            keyframes[7] = target.posY;
            keyframes[5] = target.posY + 6;
            keyframes[3] = posY - 6;
        } else {
            keyframes[7] = target.posY;
            keyframes[5] = target.posY;
            keyframes[3] = posY;
        }

        // The fighter jumps straight to the start point. From there, 12 pixels in x at 6 per frame
        // and 6 pixels in y at 3 per frame both take two frames in update.
        posX = keyframes[4];
        posY = keyframes[5];
    }

    // 从战斗数据加载角色数据
    public final void load(DataReader reader, boolean facing) {
        facingLeft = facing;

        // 设置精灵选择器
        if (animator != null) {
            // The reads below follow the stream's fixed order, so changing any one of them
            // misaligns every later field.
            animator.set(reader.readByte(), reader.readVariant());
        } else {
            animator = new SpriteKey(reader.readByte(), reader.readVariant());
        }

        // 读取角色属性
        slot = reader.readByte();
        displayName = reader.readString();
        maxHp = reader.readInt();
        initialHp = reader.readInt();
        hp = initialHp;
        maxEnergy = reader.readShort();
        initialEnergy = reader.readShort();
        energy = initialEnergy;
        // A nonzero headOffset overrides the computed head height that name, bars and popups are
        // placed above.
        short headOffset = reader.readShort();
        animationSpeed = reader.readShort();

        // 创建或配置精灵
        if (sprite == null) {
            // animationSpeed is the value handed to the SpritePlayer constructor or to
            // setAnimationId; the sprite is kept and reconfigured when one already exists.
            sprite = new SpritePlayer(animationSpeed);
        } else {
            sprite.setAnimationId(animationSpeed);
        }

        // 加载精灵资源并根据类型设置翻转
        sprite.load();
        // The transform depends on both the sprite type and the side: type 1 is changed when
        // facing right, types 2 and 3 when facing left.
        if (animator.getType() == 1 && !facingLeft) {
            sprite.setTransform(3);
        } else if (animator.getType() == 2 && facingLeft) {
            sprite.setTransform(4);
        } else if (animator.getType() == 3 && facingLeft) {
            sprite.setTransform(4);
        }

        // 重置形变模块
        bodyPath.reset();
        headPath.reset();
        sprite.computeBounds(bodyPath, 3, sprite.getCurrentAction());
        sprite.computeBounds(headPath, 0, sprite.getCurrentAction());

        // 修正头部偏移
        if (headOffset != 0) {
            headPath.height = headOffset;
        }

        // reset runs last so that placement and home coordinates use the newly read slot and
        // facing.
        reset();
    }

    // 渲染实体
    public final void render(Renderer renderer, int tick) {
        // A fighter with status 3 draws nothing, including its effects and popups.
        if (status != 3) {
            // 绘制背景特效
            drawEffects(renderer, backEffects);

            if (status == 1) {
                // 消失中：淡出效果
                fadeLevel -= 10;
                if (fadeLevel <= 0) {
                    status = 3;
                    return;
                }
                renderer.setStrokeWidth(fadeLevel);
                sprite.draw(renderer, posX, posY);
                // The width is reset to 255 after the fading sprite, not to its earlier value.
                renderer.setStrokeWidth(255);
            } else {
                // 绘制阴影
                ImageCache.init();
                SpriteImage shadow = ImageCache.get(5208);
                if (shadow != null && shadow.getBitmap() != null) {
                    renderer.drawBitmapAlpha(shadow.getBitmap(), posX, posY, 3);
                }

                // 能量满时绘制就绪特效
                if (energy >= maxEnergy) {
                    SpriteImage extra = ImageCache.load(animFrames[frameIndex]);
                    if (extra != null && extra.getBitmap() != null) {
                        renderer.drawBitmapAlpha(extra.getBitmap(), posX, posY, 3);
                        if (tick % 3 == 0) {
                            frameIndex++;
                            if (frameIndex >= animFrames.length) {
                                frameIndex = 0;
                            }
                        }
                    }
                }

                // 绘制精灵
                if (sprite != null) {
                    // Only the sprite is shifted by the ArenaScreen offset. Shadow, name, bars and
                    // popups use the raw position.
                    sprite.draw(renderer, posX + ArenaScreen.offsetX, posY + ArenaScreen.offsetY);
                }

                // 绘制名称
                renderer.setPalette(TextMetrics.getDefault());
                // The name sits one line height above the head height.
                KnightGameLogic.drawTextOutline(renderer, displayName, posX, posY - headPath.height - renderer.getPalette().getLineHeight(), 3, 0, 16777215);

                // 绘制血条
                ImageCache.init();
                SpriteImage hpFrame = ImageCache.get(2984);
                ImageCache.init();
                SpriteImage hpFill = ImageCache.get(3283);
                ImageCache.init();
                SpriteImage energyFill = ImageCache.get(5238);
                ImageCache.init();
                SpriteImage energyOverlay = ImageCache.get(4091);

                // The bars are centered on posX and stacked above the name with a further 10-pixel
                // gap.
                int barX = posX - hpFrame.getImageWidth() / 2;
                int barY = posY - headPath.height - hpFrame.getImageHeight() - renderer.getPalette().getLineHeight() - 10;

                // 绘制血条边框
                hpFrame.drawFrame(renderer, barX, barY, 0);

                // 绘制血量填充
                renderer.clipRect(barX + 1, barY + 1, (int) ((float) hpFill.getImageWidth() * hp / maxHp), hpFill.getImageHeight());
                renderer.drawBitmapAlpha(hpFill.getBitmap(), barX + 1, barY + 1);
                renderer.clear();

                // 绘制能量填充
                int energyDiff = energy - maxEnergy;
                if (energyDiff > 0) {
                    // 超出部分
                    energyFill.drawFrame(renderer, barX + 1, hpFill.getImageHeight() + barY + 2, 0);
                    float fillWidth = (float) energyDiff * energyFill.getImageWidth() / maxEnergy;
                    renderer.clipRect(barX + 1, hpFill.getImageHeight() + barY + 2, (int) fillWidth, energyFill.getImageHeight());
                    renderer.drawBitmapAlpha(energyOverlay.getBitmap(), barX + 1, hpFill.getImageHeight() + barY + 2);
                    renderer.clear();
                } else {
                    // 未满
                    float fillWidth = (float) energyFill.getImageWidth() * energy / maxEnergy;
                    renderer.clipRect(barX + 1, hpFill.getImageHeight() + barY + 2, (int) fillWidth, energyFill.getImageHeight());
                    renderer.drawBitmapAlpha(energyFill.getBitmap(), barX + 1, hpFill.getImageHeight() + barY + 2);
                    renderer.clear();
                }

                // 绘制命令
                if (phase == 0 && commands != null) {
                    int rowY = posY - headPath.height;
                    int offset = facingLeft ? -50 : 27;

                    for (int i = 0; i < commands.size(); i++) {
                        Command cmd = (Command) commands.get(i);
                        if (!cmd.consumed) {
                            int effectX = posX + offset;
                            int baseX = posX;

                            if (cmd.command != -1) {
                                SpriteImage commandIcon = ImageCache.load(2326);
                                if (commandIcon != null) {
                                    try {
                                        // The icon cell is command - 1. Any exception is printed,
                                        // and drawing carries on with the remaining commands.
                                        commandIcon.drawCell(renderer, effectX, rowY, cmd.command - 1, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Each unconsumed command moves the next icon 23 pixels down; consumed
                            // entries take no space.
                            rowY += 23;
                        }
                    }
                }
            }

            // 绘制飘字
            if (popups != null) {
                for (int i = 0; i < popups.size(); i++) {
                    TweenState popup = (TweenState) popups.get(i);
                    int baseX = posX;
                    int baseY = posY - headPath.height;

                    // A popup's y is its base minus its rise endX and its stacking lift duration.
                    if (popup.easeType != 2) {
                        if (popup.phase == 0) {
                            // 伤害飘字
                            if (!popup.looping) {
                                SpriteImage numberImage = ImageCache.load(popup.startY);
                                numberImage.drawNumber(renderer, baseX, baseY - popup.endX - popup.duration - numberImage.getImageHeight(), popup.startX, 3, 0, 0);
                                // delay is set to the drawn image height, which refreshPopups adds
                                // to lift this popup when a newer one appears.
                                popup.delay = numberImage.getImageHeight();
                            } else {
                                SpriteImage numberImage = ImageCache.load(popup.startY);
                                int numberRight = numberImage.drawNumber(renderer, baseX, baseY - popup.endX - popup.duration - numberImage.getImageHeight(), popup.startX, 3, 0, 0);
                                popup.delay = numberImage.getImageHeight();

                                // 暴击额外图标
                                SpriteImage markImage = ImageCache.load(3465);
                                // The critical mark is aligned to the right edge returned by
                                // drawNumber.
                                markImage.drawFrame(renderer, numberRight - markImage.getImageWidth(), baseY - popup.endX - popup.duration - markImage.getImageHeight(), 0);
                            }
                        } else {
                            // 图标飘字
                            SpriteImage iconImage = ImageCache.load(popup.startY);
                            iconImage.drawFrame(renderer, baseX - iconImage.getImageWidth() / 2, baseY - popup.endX - popup.duration - iconImage.getImageHeight(), 0);
                            popup.delay = iconImage.getImageHeight();
                        }
                    }
                }
            }

            // 绘制前景特效
            drawEffects(renderer, frontEffects);
        }
    }

    // 显示消息
    public final void showMessage(String s) {
        // Messages are not shown while the chat screen is active; the overlay sits 60 pixels above
        // the head.
        if (!GameScreen.chatScreen.isActive()) {
            MessageOverlay.showAt(s, posX, posY - headPath.height - 60);
        }
    }

    // 触发死亡
    public final void startDeath() {
        if (status != 1) {
            if (status != 3) {
                // 需要时记录该角色的死亡位置
                if (GameScreen.arenaScreen.hud.isActive() &&
                        animator.getType() == 3 && pendingPhase == -1) {
                    GameScreen.arenaScreen.hud.spawn(posX, posY);
                }

                // 动画未播完时延后，否则开始淡出
                if (sprite.getRemainingFrames() != 0) {
                    pendingPhase = 1;
                } else {
                    status = 1;
                    fadeLevel = 255;
                }
            } else {
                status = 1;
            }
        }
    }

    // 获取槽位编号
    public final int getSlot() {
        return slot;
    }

    // 获取指定索引的特效
    public final AnimatedSprite findEffect(int frame) {
        // 在前景特效中查找
        for (int i = 0; frontEffects != null && i < frontEffects.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) frontEffects.get(i);
            if (effect.frameIndex == frame) {
                return effect;
            }
        }
        // 在背景特效中查找
        for (int i = 0; backEffects != null && i < backEffects.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) backEffects.get(i);
            if (effect.frameIndex == frame) {
                return effect;
            }
        }
        return null;
    }

    // 获取归位行索引
    public final int getHomeRow() {
        return homeRow;
    }

    // 播放指定动画
    public final void playAnimation(int action) {
        sprite.play(action);
    }

    // 取消命令：将该类型未消耗的命令标记为已消耗
    public final void removeCommand(int commandId) {
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                Command cmd = (Command) commands.get(i);
                if (!cmd.consumed && cmd.command == commandId) {
                    cmd.consumed = true;
                }
            }
        }
    }

    // 能量变化
    public final void addEnergy(int amount) {
        // Energy is clamped at zero but not at the maximum, which lets render show an overflow
        // bar.
        this.energy += amount;
        if (this.energy < 0)
            this.energy = 0;

        // 能量低于100时重置就绪特效帧
        if (this.energy < 100) {
            this.frameIndex = 0;
        }
    }

    // 向后移动一个行距
    final void stepBack() {
        posX -= rowSpacing;
    }

    // 向前移动一个行距
    final void stepForward() {
        posX += rowSpacing;
    }

    // 显示图标飘字
    public final void showPopup(int iconId) {
        // Ids of zero or below, and the id used for the critical mark image, are ignored.
        if (iconId <= 0 || iconId == 3465) {
            return;
        }
        TweenState popup = acquirePopup();
        popup.startY = iconId;
        popup.endX = 0;
        // Phase 1 makes render draw a single centered icon instead of a number.
        popup.phase = 1;
        popup.elapsed = 0;
        popup.easeType = 0;
        popup.duration = 0;
        refreshPopups(popup);
    }

    // 恢复初始生命和能量并重置
    final void restoreAfterBattle() {
        // hp and energy go back to the values read by load, and reset returns the fighter to its
        // formation slot.
        hp = initialHp;
        energy = initialEnergy;
        reset();
    }

    // 帧更新
    public final void update() {
        if (status == 3) {
            return;
        }
        // Movement and animation run only while alive. A fading fighter still advances its effects
        // and popups below.
        if (this.status == 0) {
            switch (phase) {
                case 0:
                    // 待机动画
                    if (sprite != null) {
                        sprite.update();
                        if (sprite.finished) {
                            sprite.play(0);
                        }
                    }
                    break;
                case 3:
                    // 撤退移动
                    if (moveTowards(this, keyframes[4], keyframes[5])) {
                        phase = 4;
                        posX = keyframes[2];
                        posY = keyframes[3];
                    }
                    break;
                case 4:
                    // 返回原位
                    if (moveTowards(this, keyframes[0], keyframes[1])) {
                        phase = 0;
                        homeRow = row;
                        moveFinished = true;
                    }
                    break;
                case 1:
                    // 冲刺移动
                    if (moveTowards(this, keyframes[6], keyframes[7])) {
                        phase = 2;
                        moveFinished = true;
                    }
                    break;
                case 2:
                    // 攻击动画
                    sprite.update();
                    if (sprite.finished) {
                        sprite.play(0);
                    }
                    break;
            }

            // 动画播完后执行延后的死亡
            if (pendingPhase != -1 && sprite.getRemainingFrames() == 0) {
                startDeath();
            }
        }

        updateEffects(backEffects);
        updateEffects(frontEffects);

        // 更新飘字
        if (popups != null) {
            for (int i = 0; i < popups.size(); i++) {
                TweenState popup = (TweenState) popups.get(i);
                if (popup.easeType != 2) {
                    if (popup.easeType == 0) {
                        // 停留阶段
                        popup.elapsed++;
                        if (popup.elapsed >= 15) {
                            popup.easeType = 1;
                            popup.elapsed = 1;
                        }
                    } else {
                        // 上浮阶段
                        popup.endX += CampMatcher.random(5);
                        if (popup.endX > 60) {
                            popup.easeType = 2;
                        }
                    }
                }
            }
        }
    }

    // 查询是否移动完成
    public final boolean isMoveDone() {
        // Set true when the dash ends and again when the fighter arrives home. setupAttack and
        // startRetreat clear it.
        return moveFinished;
    }

    // 开始撤退
    public final void startRetreat() {
        phase = 3;
        moveFinished = false;
    }
}
