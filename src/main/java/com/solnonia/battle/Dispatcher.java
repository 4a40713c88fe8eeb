/*
 * Routes incoming server packets to UI handlers by opcode. dispatch is a static switch that logs
 * each recognised opcode, then hands the packet to GameScreen.activityPanel or
 * GameScreen.bossBattle, or calls a bossBattle method that takes no packet. It returns whether the
 * opcode was claimed, so the caller can pass unhandled packets on.
 */
package com.solnonia.battle;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;

public final class Dispatcher
    {

        public Dispatcher()
        {
        }

        /**
         * Returns true only for the opcodes listed below; any other value, including 13506,
         * returns false, and the reader is left untouched.
         */
        public static boolean dispatch(Packet reader)
        {
        	boolean isHandled;
            // Each case runs exactly one handler and then breaks, so handlers never chain.
            switch (reader.getOpcode())
            {
	            case 13500: 
	            {
	            	GameLog.log("服务器返回 联接猎魔血战活动数据");
	                GameScreen.activityPanel.onReceiveEventData(reader);
	            	isHandled = true;
	                break;
	            }
	            case 13501:
	            {
	            	GameLog.log("服务器返回 显示购买窗体数据");
	                GameScreen.bossBattle.onReceiveBuyPrompt(reader);
	                isHandled = true;
	                break;
	            }
	            case 13502:
	            {
	            	GameLog.log("服务器返回 最新的buff属性数据");
	                GameScreen.bossBattle.onReceiveBuffAttr(reader);
	                isHandled = true;
	                break;
	            }
	            case 13503:
	            {
	            	GameLog.log("服务器返回 重置立即挑战冷却时间");
	                GameScreen.bossBattle.onCooldownReset(reader);
	                isHandled = true;
	                break;
	            }
	            case 13504:
	            {
	            	GameLog.log("服务器返回 挑战怪物数据");
	                GameScreen.bossBattle.onReceiveBattleData(reader);
	                isHandled = true;
	                break;
	            }
	            case 13505:
	            {
	            	GameLog.log("服务器返回 闪烁提示 重置立即挑战冷却时间");
	                // This opcode carries no payload that is read here; it only switches the
	                // instant-challenge state on.
	                GameScreen.bossBattle.enableInstantChallenge();
	                isHandled = true;
	                break;
	            }
	            case 13507:
	            {
	            	GameLog.log("服务器返回 猎魔血战显示活动说明数据");
	                GameScreen.activityPanel.onReceiveEventInfo(reader);
	                isHandled = true;
	                break;
	            }		
                case 13508:
                {
                	GameLog.log("服务器返回 关闭活动");
                    // Also takes no data from the packet.
                    GameScreen.bossBattle.closeAndUnlock();
                    isHandled = true;
                    break;
                }
                case 13509:
                {
                	GameLog.log("服务器返回 显示提示消息");
                	BossBattle payManager = GameScreen.bossBattle;
                    // The message is shown through a static method that reads the packet itself.
                    BossBattle.showSystemMessage(reader);
                    isHandled = true;
                    break;
                }
                // Unknown opcodes are not consumed, which signals the caller to try another
                // dispatcher.
                default:
                {
                    isHandled = false;
                    break;
                }
               
            }
            
            return isHandled;
        }
    }
