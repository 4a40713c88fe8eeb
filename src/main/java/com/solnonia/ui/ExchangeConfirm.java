/*
 * Singleton that confirms and sends flower and egg gifts. send stores the target and an optional
 * ItemCallback and opens the matching ConfirmDialog with its price. onConfirm tells the two
 * dialogs apart, sends the request and records the kind in flowerMode. onResponse then applies the
 * server's reply to the current entity and to the callback. A ticked remind box on either dialog
 * makes send go straight to the request.
 */
package com.solnonia.ui;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.config.Entity;
import com.cyvolia.kvm.engine.net.Packet;

public final class ExchangeConfirm implements ConfirmCallback
{
	public static final ExchangeConfirm INSTANCE = new ExchangeConfirm();
	private final ConfirmDialog flowerConfirm = new ConfirmDialog();
	private final ConfirmDialog eggConfirm = new ConfirmDialog();
	/**
	 * Target and callback from the latest send; a new send overwrites them even if an earlier
	 * reply has not arrived yet.
	 */
	private long targetId;
	/**
	 * Shown in the confirm text; both prices stay 0 until their setters run.
	 */
	private long flowerPrice;
	private long eggPrice;
	private boolean flowerMode;
	private ItemCallback callback;
	
	private ExchangeConfirm()
	{
	}
	
	private void sendRequest(long targetId, boolean flower)
	{
		Entity entity = Entity.current();
		ProtocolHandler.INSTANCE.sendRequest(entity.id, targetId, flower);
		this.flowerMode = flower;
	}
	
	public final void setFlowerPrice(long price)
	{
		this.flowerPrice = price;
	}
	
	/** The gift list's name: asks to send flowers to that player; the name is not needed. */
	public final void sendGift(long targetId, String playerName)
	{
		this.send(targetId, true);
	}
	
	public final void send(long targetId, boolean flower)
	{
		this.send(targetId, flower, null);
	}
	
	public final void send(long targetId, boolean flower, ItemCallback callback)
	{
		this.targetId = targetId;
		this.callback = callback;
		
		if (flower)
		{
			this.flowerConfirm.show("送鲜花", "在背包中的鲜花不足的情况下，将会直接扣除" + this.flowerPrice + "金币，是否继续？", this);
		}
		else
		{
			this.eggConfirm.show("扔鸡蛋", "在背包中的鸡蛋不足的情况下，将会直接扣除" + this.eggPrice + "金币，是否继续？", this);
		}
	}
	
	@Override
	public final void onConfirm(ConfirmDialog dialog)
	{
		if (this.flowerConfirm == dialog)
		{
			this.sendRequest(this.targetId, true);
		}
		else if (this.eggConfirm == dialog)
		{
			this.sendRequest(this.targetId, false);
		}
	}
	
	public final void onResponse(Packet response)
	{
		// On success the packet holds: true, a message string, an isSelf boolean, flower, egg and
		// charm ints, an isFree boolean and one level byte. On failure it holds only a message
		// string.
		if (response.readBoolean())
		{
			String message = response.readString();
			boolean isSelf = response.readBoolean();
			int flowers = response.readInt();
			int eggs = response.readInt();
			int charm = response.readInt();
			boolean isFree = response.readBoolean();
			byte levelValue = response.readByte();
			MessageOverlay.show(message);
			
			if (isFree)
			{
				MessageOverlay.show("本次使用免费！");
			}
			
			MessageOverlay.show("当前者鲜花：" + flowers + " 鸡蛋：" + eggs + " 人气值：" + charm);
			Entity entity = Entity.current();
			
			// For the player's own reply, the counts go into the current entity and the callback
			// gets the player's own id; otherwise the callback gets the stored target id.
			if (isSelf)
			{
				entity.luck = flowers;
				entity.cost = eggs;
			}
			
			if (this.callback != null)
			{
				if (isSelf)
				{
					this.callback.onGiftUpdate(entity.id, flowers, eggs, charm);
				}
				else
				{
					this.callback.onGiftUpdate(this.targetId, flowers, eggs, charm);
				}
			}
			
			// The level byte goes to maxLevel or minLevel depending on the kind of the last
			// request sent.
			if (this.flowerMode)
			{
				entity.maxLevel = levelValue;
			}
			else
			{
				entity.minLevel = levelValue;
			}
		}
		else
		{
			MessageOverlay.show(response.readString());
		}
	}
	
	@Override
	public final void onCancel()
	{
	}
	
	@Override
	public final void onDeny()
	{
	}
	
	public final void setEggPrice(long price)
	{
		this.eggPrice = price;
	}
}
