/*
 * Starts auto-pathing from a server packet. handlePathPacket reads a result code, a message and up
 * to four command bytes, each followed by its own payload, and passes them to GameScreen's dungeon
 * screen, map scene and bubble label. The running flag gates the handler, so a packet that arrives
 * while a run is active is ignored until reset, or one of its aliases, clears the flag. The
 * methods after getResultCode forward to the ones above, except end, which sets pending and
 * pathReady, and refresh, which does nothing.
 */
package com.solnonia.network;

import com.solnonia.LoadingTransition;
import com.solnonia.MessageOverlay;
import com.solnonia.afk.MapScene;
import com.solnonia.session.GameSession;
import com.cyvolia.io.DataReader;
import com.cyvolia.text.HtmlTags;

public final class AutoPathTask {
	boolean running = false;
	private String pathMessage;
	/**
	 * Allocated once with four slots and reused, so slots after an early -1 keep the bytes of the
	 * previous packet.
	 */
	byte[] header = null;
	byte loadCount = 0;
	int destX;
	int destY;
	int mapId;
	int pathIndex;
	long serverTime;
	int pathCursor;
	private int resultCode;
	boolean pending = false;
	boolean pathReady = false;
	String statusText = "自动寻路中.....";
	int retries = 0;

	/**
	 * Acts only while no run is active. The payload order must match the reads below: a command
	 * byte outside -1 to 4 consumes no payload, so the next byte is read as a command.
	 */
	public final void handlePathPacket(DataReader packet) {
		if (!this.running) {
			if (this.header == null) {
				this.header = new byte[4];
			}

			byte i = 0;
			this.running = true;
			this.pending = true;
			this.loadCount = 0;
			this.resultCode = packet.readInt();
			this.pathMessage = packet.readString();

			// a -1 entry ends the header early
			pathLoop:
			while (i < this.header.length) {
				// The byte is stored before the switch, so a -1 terminator also lands in the
				// header.
				byte result = this.header[i++] = packet.readByte();
				switch (result) {
					case -1:
						break pathLoop;
					case 0:
						// A -1 sub-byte means the server supplies the cursor; a cursor of 0 starts
						// nothing and sets no hint.
						if (packet.readByte() == -1) {
							this.pathCursor = packet.readInt();
							if (this.pathCursor != 0) {
								GameScreen.dungeonScreen.startPath(this.pathCursor);
								if (this.pathMessage.length() > 0) {
									GameScreen.dungeonScreen.setHint(this.pathMessage);
								}
							}
						} else {
							// The dungeon screen picks a target itself; -1 means there is none,
							// and reset then clears running and pending while the loop keeps
							// reading.
							this.pathCursor = GameScreen.dungeonScreen.findTarget();
							if (this.pathCursor != -1) {
								GameScreen.dungeonScreen.startPath(this.pathCursor);
								GameScreen.dungeonScreen.setHint(
										HtmlTags.format(18, "挑战获取经验", "ffffff"));
								GameScreen.bubbleLabel.clear();
								GameScreen.bubbleLabel.show(
										GameScreen.dungeonScreen.getTarget());
							} else {
								this.reset();
								MessageOverlay.show("该地图不支持寻路！");
							}
						}
						break;
					case 1:
					case 2:
						serverTime = packet.readLong();
						break;
					case 3:
						this.mapId = packet.readInt();
						if (this.mapId != -1) {
							if (this.pathMessage.length() > 0) {
								GameScreen.mapScene
										.setTitle(this.pathMessage);
							}

							// The break leaves only the switch. Both branches read one caption
							// string, so the stream stays aligned, but with a zero long the
							// caption is applied only when it is non-null.
							if (packet.readLong() != 0L) {
								String caption = packet.readString();
								GameScreen.mapScene.setCaption(caption);
								break;
							}

							String caption = packet.readString();
							if (caption != null) {
								GameScreen.mapScene.setCaption(caption);
							}
						} else {
							this.running = false;
						}
						break;
					case 4:
						this.destX = packet.readShort();
						this.destY = packet.readShort();
				}
			}

			// header[0] is always written by this packet. When the first command opened a valid
			// map, the focus is set, a transition is shown and pending is cleared; otherwise the
			// loading screen is hidden.
			if (this.header[0] == 3 && this.mapId != -1) {
				++this.loadCount;
				GameScreen.mapScene.setFocusId(this.mapId);
				LoadingTransition.INSTANCE.show("正在努力加载中");
				MapScene scene = GameScreen.mapScene;
				MapScene.playMusicTrack();
				this.pending = false;
			} else {
				GameSession.loadingScreen.setShown(false);
			}
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	public final void reset() {
		this.running = false;
		this.pending = false;
	}

	public final void suspend() {
		this.pending = true;
	}
	public final int getResultCode() {
		// A stored 0 becomes -99 and stays that way: a read code of 0 returns -99 on every call,
		// while 1805 returns 1805.
		if (this.resultCode == 0) {
			this.resultCode = -99;
		}
		return this.resultCode;
	}

	// Other spellings callers use

	/** 1805 from the server. */
	public final void handle(DataReader packet) {
		handlePathPacket(packet);
	}

	public final boolean isActive() {
		return isRunning();
	}

	public final boolean isPlaying() {
		return isRunning();
	}

	public final int getId() {
		return getResultCode();
	}

	/** The player took over (map tile, NPC dialog, touch): the run is dropped. */
	public final void stop() {
		reset();
	}

	public final void hide() {
		reset();
	}

	public final void begin() {
		reset();
	}

	/**
	 * The hero has stopped: GameScreen takes the next path command once the NPC dialog is closed.
	 */
	public final void end() {
		this.pending = true;
		this.pathReady = true;
	}

	/**
	 * Nothing is cached here: GameScreen reads the path commands afresh on every update.
	 */
	public final void refresh() {
	}
}
