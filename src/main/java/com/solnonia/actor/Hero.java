package com.solnonia.actor;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;

import com.solnonia.KnightGameLogic;
import com.solnonia.actor.Effect;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.dispatch.handlers.WorldPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteScene;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * 主角控制器，继承自 Actor。
 * 处理触屏点击/拖拽移动、与场景精灵的接触交互，并渲染状态特效与头顶旗帜。
 */
public final class Hero extends Actor {

	/** 默认步长 */
	public static int stepSize = 10;

	/** 移动目标 X 坐标（世界像素） */
	int targetX = 550;

	/** 移动目标 Y 坐标（世界像素） */
	int targetY = 550;

	/** 移动方式：0=普通, 1=拖拽移动或走向点中的目标 */
	int moveMode = 0;

	/** 自动移动标志 */
	boolean autoMove = true;

	/** 触屏按下状态标志 */
	boolean touchDown = false;

	/** 目的地标记动画 */
	com.cyvolia.kvm.engine.sprite2.SpritePlayer targetMarker = null;

	/** 锁定标志：为 true 时接触对象不停下，而是触发事件 */
	public boolean locked = false;

	/** 状态效果（Buff 动画）列表 */
	ArrayList effects = new ArrayList();

	/** 头顶旗帜 */
	Wanderer banner = new Wanderer(this);

	/** 空闲计时 */
	long idleTime = 0;

	/** 上一次上报的 X 坐标 */
	private int lastSentX;

	/** 上一次上报的 Y 坐标 */
	private int lastSentY;

	/** 文本构建缓冲，用于拼装信息文本 */
	private StringBuilder textBuffer = new StringBuilder();

	/** 当前显示信息的目标对象 */
	SpriteItem hoverTarget = null;

	/** 正在走向的点中目标对象 */
	SpriteItem pendingTarget = null;

	/** 数据刷新标志位 */
	boolean dirty = false;

	/** 上报频率节流计数器 */
	private int syncCounter = 0;

	/** 触屏按下坐标记录 X */
	int touchStartX;
	/** 触屏按下坐标记录 Y */
	int touchStartY;

	/**
	 * 构造函数，初始化位置与目的地标记。
	 * 
	 * @param gid 网络唯一 ID
	 */
	public Hero(long gid) {
		super((byte) 1, gid);
		posX = targetX;
		posY = targetY;
		attach((SpriteStore) this);
		changeToAnimation(Entity.current().mapX, 0, 0);
		targetMarker = new com.cyvolia.kvm.engine.sprite2.SpritePlayer(122);
	}

	/** 重置 hero 后将其位置 X 向左偏移 100 */
	public static void centerCamera() {
		GameScreen.hero.reset();
		GameScreen.hero.moveTo(GameScreen.hero.getX() - 100,
				GameScreen.hero.getY());
	}

	/**
	 * 每帧更新：向目标点移动，检测与场景对象的接触，并更新状态特效。
	 */
	@Override
	public final void clear() {
		if (GameSession.currentRoom != null) {
			banner.setSpriteId(GameSession.currentRoom.endFrame);
		}

		if (isMoving()) {
			SpriteScene views = GameScreen.gameObjects;
			if (touchDown) {
				// While the finger is held, the target follows the last touch point converted to
				// world coordinates by adding the absolute scroll offset.
				targetX = touchStartX + Math.abs(views.getScrollX());
				targetY = touchStartY + Math.abs(views.getScrollY());
			}
			int lastDir = animation.getDirection();
			int lastX = posX;
			int lastY = posY;
			int step = stepSize;
			int speed = KnightGameLogic.getFontSize();
			int dx = Math.abs(targetX - posX);
			int dy = Math.abs(targetY - posY);
			if (dx > dy) {
				// Splits the per-frame speed so the longer axis moves the full amount and the
				// shorter axis a proportional share; e.g. speed 12, dx 40, dy 10 gives X step 12
				// and Y step 3. The zero guards keep a straight-line move from dividing by zero.
				step = speed * dy / (dx == 0 ? 1 : dx);
			} else {
				step = speed;
				speed = speed * dx / (dy == 0 ? 1 : dy);
			}
			posX = Geometry.approach(posX, targetX, speed);
			// X and Y are tested separately so a blocked axis reverts alone and the hero can slide
			// along an obstacle.
			if (!views.isPassable(posX, lastY)) {
				posX = lastX;
			}
			if (targetX > posX)
				lastDir = 4;
			else if (targetX < posX)
				lastDir = 3;
			posY = Geometry.approach(posY, targetY, step);
			if (!views.isPassable(posX, posY)) {
				posY = lastY;
			}
			arrival: {
				// No movement on either axis means both axes were blocked, so the move ends here
				// instead of retrying every frame.
				if (lastX == posX && lastY == posY) {
					stopMoving();
					animation.setDirection(lastDir);
				} else {
					// Contact checks are skipped in mode 1, so dragging or walking to a tapped
					// object never triggers the zone interaction.
					if (moveMode != 1 && GameScreen.entityTracker.tryHit(this)) {
						PlayerStats data = (PlayerStats) GameScreen.entityTracker
								.pickFocus().getData();
						// A positive attack value means the zone starts a server-side encounter:
						// state 3 is set and packet 1804 is sent, and the walk animation is not
						// played.
						if (data.getAttack() > 0) {
							int mid = data.getAttack();
							int trap = data.getDefense();
							int idx = data.getSpeed();
							byte flag = data.getKind();
							GameScreen.instance.setState(3);
							com.cyvolia.kvm.engine.net.Message2 pkt = PacketRouter
									.createBuffer(1804);
							pkt.writeInt(mid);
							pkt.writeInt(GameScreen.autoPathTask.getId());
							pkt.writeShort(trap);
							pkt.writeShort(idx);
							pkt.writeByte(flag);
							ServerManager sm = ServerManager.instance;
							ServerManager.sendToGame(pkt);
							break arrival;
						}
						// When unlocked, touching the zone stops the hero and opens or reactivates
						// the panel; when locked, the event is dispatched and walking continues.
						if (!locked) {
							stopMoving();
							if (!GameScreen.dungeonScreen.idleScreen.isOpen()) {
								GameScreen.dungeonScreen.open();
							} else {
								GameScreen.dungeonScreen.idleScreen.setActive(true);
							}
							break arrival;
						} else {
							GameScreen.idleDungeonScreen.dispatch();
						}
					}
					animation.play(1, lastDir);
				}
				// Runs after any stop, including the arrival stop above, so the tap-to-walk info
				// appears once the hero reaches the object's foot position.
				if (!isMoving()) {
					GameScreen.autoPathTask.end();
					animation.setState(0);
					animation.setDirection(lastDir);
					if (moveMode == 1 && pendingTarget != null
							&& isAtTarget(pendingTarget)) {
						showInfo(pendingTarget);
					}
				}
			}
			targetMarker.update();
		}
		GameScreen.gameObjects.centerOn(posX, posY);
		// Only one finished effect is removed per frame, and the loop breaks right after removal
		// so iteration does not continue over the changed list.
		for (Effect effect : (ArrayList<Effect>) effects) {
			effect.update();
			if (effect.isFinished()) {
				effects.remove(effect);
				break;
			}
		}
	}

	/** 挂载状态特效 */
	public final void addEffect(int id) {
		// Ids of zero or below are ignored and add no effect.
		if (id > 0) {
			Effect e = new Effect();
			e.init(id);
			effects.add(e);
		}
	}

	/** The world screen's name for {@link #setPosition(int, int)}. */
	public final void setTargetPosition(int x, int y) {
		setPosition(x, y);
	}

	/** 设定位置，并把目标点同步为该位置 */
	@Override
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		targetX = x;
		targetY = y;
	}

	/** 空实现 */
	@Override
	public final void addSprite(Sprite s) {
	}

	@Override
	public final void removeSprite(Renderer g) {
		if (GameSession.currentRoom != null) {
			int x = GameScreen.gameObjects.getScreenX(this);
			int y = GameScreen.gameObjects.getScreenY(this);
			// The frame height is used as the vertical offset for the banner, which is drawn half
			// of it above the hero.
			int width = animation.getFrame().height;
			drawLabel(g, x, y, GameSession.currentRoom.title, GameSession.currentRoom.posX,
					GameSession.currentRoom.titleId, GameSession.currentRoom.type,
					GameSession.currentRoom.kind);
			// A moving banner is drawn in the overlay pass; a still banner is drawn in touchSprite
			// instead, so it is never drawn twice in one frame.
			if (banner.moving)
				banner.draw(g, x, y - width / 2);
			for (Effect effect : (ArrayList<Effect>) effects) {
				effect.draw(g, this);
			}
			if (GameScreen.autoPathTask.isActive() && isMoving())
				GameScreen.world.textPanel.draw(g, Platform.getViewHeight());
		}
	}

	public final void onTouch(TouchEvent e) {
		if (e.action == 0) {
			touchDown = true;
			touchStartX = (int) e.x;
			touchStartY = (int) e.y;
			pendingTarget = null;
			GameScreen.autoPathTask.begin();
		} else if (e.action == 1 && touchDown) {
			touchDown = false;
			SpriteItem target = GameScreen.entityTracker.findObjectAt((int) e.x,
					(int) e.y);
			if (target != null) {
				if (isAtTarget(target))
					showInfo(target);
				else
					setPendingTarget(target);
			} else {
				pendingTarget = null;
				setTargetIfChanged(
						touchStartX + Math.abs(GameScreen.gameObjects
								.getScrollX()),
						touchStartY + Math.abs(GameScreen.gameObjects
								.getScrollY()), 0);
			}
		} else if (e.action == 2 && touchDown) {
			int cx = (int) e.x;
			int cy = (int) e.y;
			// Moves within 30 pixels on both axes count as a tap, not a drag; once past that, the
			// start point is reset so later drag steps compare against the newest position.
			if (Math.abs(cx - touchStartX) > 30
					|| Math.abs(cy - touchStartY) > 30) {
				targetX = cx + Math.abs(GameScreen.gameObjects.getScrollX());
				targetY = cy + Math.abs(GameScreen.gameObjects.getScrollY());
				moveMode = 1;
				touchStartX = cx;
				touchStartY = cy;
			}
		}
	}

	/** 设置锁定标志 */
	public final void setLocked(boolean l) {
		locked = l;
	}

	/** 目标点变化时更新目标点与移动方式并结束触屏跟随 */
	public final boolean setTargetIfChanged(int x, int y, int type) {
		boolean changed = false;
		if (targetX != x || targetY != y) {
			targetX = x;
			targetY = y;
			moveMode = type;
			// Ending touch-follow stops the per-frame update from overwriting this target with the
			// finger position.
			touchDown = false;
			changed = true;
		}
		return changed;
	}

	/** 当前目标点是否就是该对象脚下的位置 */
	public final boolean isAtTarget(SpriteItem sprite) {
		int x = sprite.getX();
		// The foot position is 32 pixels below the sprite's Y; setPendingTarget uses the same
		// offset, so exact equality here means the hero was sent to that object.
		int y = sprite.getY() + 32;
		return targetX == x && targetY == y;
	}

	/** 渲染主角本体、旗帜与目的地标记 */
	@Override
	public final void touchSprite(Renderer g) {
		int x = GameScreen.gameObjects.getScreenX(this);
		int y = GameScreen.gameObjects.getScreenY(this);
		com.cyvolia.kvm.engine.cache.ImageCache.init();
		com.cyvolia.kvm.platform.SpriteImage image = com.cyvolia.kvm.engine.cache.ImageCache.getSprite(5208);
		if (image != null) {
			g.drawBitmapAlpha(image.getBitmap(), x, y, 3);
		}
		if (GameSession.currentRoom != null && !banner.moving) {
			int width = animation.getFrame().height;
			banner.draw(g, x, y - width / 2);
		}
		if (isMoving()) {
			targetMarker.draw(g, targetX - GameScreen.gameObjects.getScrollX(),
					targetY - GameScreen.gameObjects.getScrollY());
		}
	}

	/** 当前位置是否尚未到达目标点 */
	@Override
	public final boolean isMoving() {
		return posX != targetX || posY != targetY;
	}

	/**
	 * 以点中的对象脚下位置作为目标点并记录该对象。
	 * 
	 * @return 始终为 true
	 */
	public final boolean setPendingTarget(SpriteItem target) {
		int destX = target.getX();
		int destY = target.getY() + 32;
		pendingTarget = target;
		targetX = destX;
		targetY = destY;
		moveMode = 1;
		touchDown = false;
		return true;
	}

	/**
	 * 每调用三次检查一次坐标，坐标变化时上报位置。
	 */
	public final void throttleSync() {
		syncCounter++;
		// Position is checked on every third call, and a packet is sent only if the position
		// changed since the last one.
		if (syncCounter >= 3) {
			syncCounter = 0;
			if (lastSentX != posX || lastSentY != posY) {
				lastSentX = posX;
				lastSentY = posY;
				WorldPacketHandler.sendEnterWorldRequest();
			}
		}
	}

	/**
	 * 显示所点中目标的名字、公会名等信息。
	 * 
	 * @param t 点击到的目标 SpriteItem
	 */
	public final void showInfo(SpriteItem t) {
		hoverTarget = t;
		NameTag tag = (NameTag) hoverTarget.getData();
		textBuffer.setLength(0);
		if (tag.subtitle != null && tag.subtitle.length() > 0) {
			com.cyvolia.text.HtmlTags.appendNamedColorFont(textBuffer, tag.subtitle, "ffffff");
		}
		GameScreen.questPanel.show(tag.tagId, com.cyvolia.text.HtmlTags.namedColorFont(tag.name + ":","f4c56b"),
				textBuffer.toString(), tag.effects, tag.messages);
	}

	/** 停止移动：目标点设为当前位置并重置动作状态 */
	public final void stopMoving() {
		// Setting the target to the current position makes isMoving false from then on.
		targetX = posX;
		targetY = posY;
		animation.setState(0);
		idleTime = 0;
		moveMode = 0;
	}

	/** 清除待走向目标和信息目标 */
	public final void clearTargets() {
		pendingTarget = null;
		hoverTarget = null;
	}

	/** 返回当前信息目标的数据 */
	/** The hero's x in the map, which a bubble NPC compares with its trigger zone. */
	public final int getPlayerX() {
		return getX();
	}

	/** True while the hero stands still. */
	public final boolean isIdle() {
		return !isMoving();
	}

	/** The hero's map position as the position report (1801) sends it: x, then y. */
	public final int getStage() {
		return getX();
	}

	public final int getMaxLevel() {
		return getY();
	}

	/** Clears the walk: the hero stops and forgets its targets. */
	public final void reset() {
		stopMoving();
		clearTargets();
	}

	/** Places the hero at (x, y); see setPosition. */
	public final void moveTo(int x, int y) {
		setPosition(x, y);
	}

	/** Walks the hero to (x, y) with that move mode; see setTargetIfChanged. */
	public final void moveTo(int x, int y, int type) {
		setTargetIfChanged(x, y, type);
	}

	/** Holds the hero while a dialog is open: it stops where it stands. */
	public final void pause() {
		stopMoving();
	}

	/** Stops the hero where it stands. */
	public final void stop() {
		stopMoving();
	}

	/** True while the hero walks toward its target. */
	public final boolean isBusy() {
		return isMoving();
	}

	/** The hero's x in the map. */
	public final int getScrollX() {
		return getX();
	}

	/** Sets how the hero moves: 0 normal, 1 toward a tapped target (see moveMode). */
	public final void setMoveMode(byte mode) {
		moveMode = mode;
	}

	/**
	 * After the open functions changed: the dialog of the object shown last is filled again,
	 * since its entries depend on which functions are open.
	 */
	public final void refresh() {
		if (hoverTarget != null && GameScreen.questPanel.isVisible()) {
			showInfo(hoverTarget);
		}
	}

	/** The name tag of the object the hero last showed, or null. */
	public final NameTag getNameTag() {
		return getHoverData();
	}

	public final NameTag getHoverData() {
		return hoverTarget != null ? (NameTag) hoverTarget.getData() : null;
	}

	/** Stops the hero while a dialog covers the scene, like pause(). */
	public final void hide() {
		pause();
	}
}
