/*
 * Tracks scene sprites as they are added, removed or cleared, sorting them by key type into three
 * lists: type 4, type 2 and type 3. The static readers parse snapshot entries into the NameTag
 * data of type-2 sprites. They read every field in a fixed order, so the stream stays aligned.
 * findObjectAt hit-tests the type-2 list in world coordinates. tryHit and pickFocus share the
 * pressed field and the static needsRefresh flag, so a contact fires once on entering a type-4
 * sprite's bottom band and again only after leaving it.
 */
package com.solnonia.actor;

import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskDetail;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteListener;
import com.cyvolia.kvm.engine.util.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听场景精灵的增删并按类型分组，
 * 供 Hero 查找点中的对象和检测接触。
 */
public final class EntityTracker implements SpriteListener {

	/** 为 true 时可再次触发接触检测 */
	public static boolean needsRefresh = true;

	public int lastX;

	public int lastY;

	/** 当前接触的焦点对象 */
	private SpriteItem pressed = null;

	/** 类型为 4 的精灵列表 */
	private List walls = null;

	/** 类型为 2 的精灵列表 */
	List mobs = null;

	/** 类型为 3 的精灵列表 */
	List drops = null;

	/**
	 * 读取一组角色的状态数据。
	 */
	public static void readStates(com.cyvolia.io.DataReader snapshot) {
		// The count is a signed byte, so a value above 127 reads as negative and the loop is
		// skipped.
		byte n = snapshot.readByte();
		for (int i = 0; i < n; i++) {
			int gid = snapshot.readInt();
			// A gid of -1 is an empty slot, and no further bytes are read for it.
			if (gid == -1)
				continue;
			Sprite userSprite = GameScreen.gameObjects.findSprite((byte) 2,
					(long) gid);
			// A missing sprite still has its state bytes consumed so later entries stay aligned.
			if (userSprite == null) {
				new NameTag().readFrom(snapshot);
				continue;
			}
			NameTag tag = (NameTag) ((SpriteItem) userSprite).getData();
			tag.readFrom(snapshot);
		}
	}

	/**
	 * Each entry is an int gid, then an icon byte and a task count byte; each task is a type byte,
	 * an int id and an int limit, followed by a TaskDetail body unless the type is 3.
	 */
	public static void readEvents(com.cyvolia.io.DataReader snapshot) {
		byte n = snapshot.readByte();
		for (int i = 0; i < n; i++) {
			int gid = snapshot.readInt();
			if (gid == -1)
				continue;
			Sprite userSprite = GameScreen.gameObjects.findSprite((byte) 2,
					(long) gid);
			// A missing sprite still has its event bytes consumed so later entries stay aligned.
			if (userSprite == null) {
				// This skips the icon byte.
				snapshot.readByte();
				byte skipCount = snapshot.readByte();
				for (int j = 0; j < skipCount; j++) {
					byte skipType = snapshot.readByte();
					snapshot.readInt();
					snapshot.readInt();
					if (skipType != 3)
						new TaskDetail().readFrom(snapshot, skipType);
				}
				continue;
			}
			NameTag tag = (NameTag) ((SpriteItem) userSprite).getData();
			tag.setIconState(snapshot.readByte());
			byte count = snapshot.readByte();
			for (int j = 0; j < count; j++) {
				byte type = snapshot.readByte();
				int tid = snapshot.readInt();
				int limit = snapshot.readInt();

				// Type 3 removes the first task whose amount equals the id from this tag. It then
				// removes, from every type-2 sprite's tag, each mode-1 task whose limit is below
				// the given limit; with a limit of 10, a task with limit 9 goes and one with limit
				// 10 stays.
				if (type == 3) {
					for (int x = 0; x < tag.messages.size(); x++) {
						TaskDetail taskDetail = (TaskDetail) tag.messages
								.get(x);
						if (taskDetail.amount == tid) {
							tag.messages.remove(x);
							break;
						}
					}
					// The static method reaches the type-2 list through GameScreen.entityTracker.
					List mobs = GameScreen.entityTracker.mobs;
					if (mobs != null) {
						for (int i2 = 0; i2 < mobs.size(); i2++) {
							SpriteItem mob = (SpriteItem) mobs.get(i2);
							NameTag pl = (NameTag) mob.getData();
							for (int k = 0; k < pl.messages.size(); k++) {
								TaskDetail taskDetail = (TaskDetail) pl.messages
										.get(k);
								if (taskDetail.getLimit() < limit
										&& taskDetail.getMode() == 1) {
									pl.messages.remove(k);
									// Stepping back rechecks the element that shifted into index k
									// after the removal.
									k--;
								}
							}
						}
					}
				} else {
					// A task with a matching id is updated in place, keeping its old limit;
					// otherwise a new task takes the id in amount, the limit, and the body.
					TaskDetail taskDetail = null;
					for (int x = 0; x < tag.messages.size(); x++) {
						if (((TaskDetail) tag.messages.get(x)).amount == tid) {
							taskDetail = (TaskDetail) tag.messages.get(x);
							taskDetail.readFrom(snapshot, type);
							break;
						}
					}
					if (taskDetail == null) {
						taskDetail = new TaskDetail();
						taskDetail.amount = tid;
						taskDetail.setLimit(limit);
						taskDetail.readFrom(snapshot, type);
						tag.messages.add(taskDetail);
					}
				}
			}
		}
	}

	/**
	 * 按屏幕坐标在 mobs 中查找被点中的对象，返回对应的 SpriteItem。
	 */
	public final SpriteItem findObjectAt(int sx, int sy) {
		if (mobs != null) {
			// Adding the scroll offsets turns screen coordinates into world coordinates.
			int x = GameScreen.gameObjects.getScrollX() + sx;
			int y = GameScreen.gameObjects.getScrollY() + sy;
			for (int i = 0; i < mobs.size(); i++) {
				SpriteItem obj = (SpriteItem) mobs.get(i);
				// The box is extended 60 pixels upward, and the first match in list order wins;
				// with getY 200, offsetY -40 and height 80, the box starts at 100 and is 140 tall.
				if (Geometry.contains(x, y, obj.getX()
						- Math.abs(obj.animation.getOffsetX()),
						obj.getY()
								- Math.abs(obj.animation.getOffsetY())
								- 60, obj.animation.getWidth(),
						obj.animation.getHeight() + 60))
					return obj;
			}
		}
		return null;
	}

	/** Drops the tracked objects; see onClear. */
	public final void clear() {
		onClear();
	}

	/** 场景清空时，释放列表内容 */
	@Override
	public final void onClear() {
		// The type-4 list is dropped outright while the other two are only emptied; pressed is
		// left as it was.
		walls = null;
		if (mobs != null)
			mobs.clear();
		if (drops != null)
			drops.clear();
	}

	/** 场景新增精灵时，按类型收录到对应列表 */
	@Override
	public final void onSpriteAdded(Sprite sprite) {
		if (sprite.getKey().getType() == 4) {
			needsRefresh = true;
			if (walls == null)
				walls = new ArrayList();
			// When a focus exists, the list restarts, so it holds only this new sprite.
			if (pressed != null) {
				pressed = null;
				walls.clear();
			}
			walls.add((SpriteItem) sprite);
		} else if (sprite.getKey().getType() == 2) {
			if (mobs == null)
				mobs = new ArrayList();
			mobs.add(sprite);
		} else if (sprite.getKey().getType() == 3) {
			if (drops == null)
				drops = new ArrayList();
			drops.add(sprite);
		}
	}

	/** 返回当前焦点对象 */
	public final SpriteItem focused() {
		return pickFocus();
	}

	/** 场景移除精灵时，从对应列表中移除 */
	@Override
	public final void onSpriteRemoved(Sprite sprite) {
		if (sprite.getKey().getType() == 4) {
			// Removing any type-4 sprite discards the whole list and rearms detection.
			walls = null;
			needsRefresh = true;
		} else if (sprite.getKey().getType() == 2) {
			if (mobs != null)
				mobs.remove(sprite);
		} else if (sprite.getKey().getType() == 3 && drops != null) {
			drops.remove(sprite);
		}
	}

	/**
	 * 选中并激活所有类型为 3 的精灵。
	 */
	public final void releaseAll() {
		if (drops != null) {
			for (int i = 0; i < drops.size(); i++) {
				Sprite dropItem = (Sprite) drops.get(i);
				if (dropItem.getKey().getType() == 3) {
					SpriteItem item = (SpriteItem) dropItem;
					ChatBubble bubble = (ChatBubble) item.getData();
					item.setSelected(true);
					bubble.paused = false;
					bubble.active = true;
				}
			}
		}
	}

	/**
	 * 检测精灵是否进入类型 4 对象底部 100 像素的区域；刚进入时返回 true，
	 * 离开后才可再次触发。
	 */
	public final boolean tryHit(Sprite userItem) {
		boolean ok = false;
		// The band is the drawn box's bottom 100 pixels; with getY 300, offsetY -80 and height
		// 120, it starts at 240.
		if (walls != null) {
			for (int i = 0; i < walls.size(); i++) {
				SpriteItem wall = (SpriteItem) walls.get(i);
				if (wall == null)
					continue;
				// While disarmed, the sprite being outside any listed band rearms detection and
				// makes that sprite the focus.
				if (!needsRefresh) {
					if (!Geometry
							.contains(userItem.getX(), userItem.getY(),
									wall.getX()
											- Math.abs(wall.animation.getOffsetX()),
									wall.getY() - Math.abs(wall.animation.getOffsetY())
											+ wall.animation.getHeight()
											- 100, wall.animation.getWidth(), 100)) {
						needsRefresh = true;
						pressed = wall;
					}
				} else if (Geometry
						.contains(userItem.getX(), userItem.getY(),
								wall.getX()
										- Math.abs(wall.animation.getOffsetX()),
								wall.getY() - Math.abs(wall.animation.getOffsetY())
										+ wall.animation.getHeight()
										- 100, wall.animation.getWidth(),
								100)) {
					// While armed, the first band that contains the sprite disarms detection, sets
					// the focus and returns true.
					needsRefresh = false;
					pressed = wall;
					ok = true;
					break;
				}
			}
		}
		return ok;
	}

	/** 返回焦点对象，未设置时取类型 4 列表中的第一个 */
	public final SpriteItem pickFocus() {
		// A non-null type-4 list always holds at least one sprite, since every path that creates
		// or clears it adds one right after.
		if (pressed == null && walls != null) {
			pressed = (SpriteItem) walls.get(0);
		}
		return pressed;
	}
}
