/*
 * A popup that either moves the shared pager to a typed page number or sends the typed text
 * through InfoController, depending on which of its two option sprites is active. onShow loads the
 * layout once and caches the widgets by id, and later shows only reset it. onTouch reads the input
 * field only when the confirm widget (id 99) is hit. Both actions close the popup on success and
 * keep it open with a message overlay on bad input.
 */
package com.solnonia.legion.manage;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 页码跳转与信息输入弹出框
 * 
 */
public final class LegionDialog extends BaseScreen{
	PartContainer container = null;
	SpriteWidget backButton = null;			//确认按钮(id 99)
	SpriteWidget pageJumpButton = null;		//页面跳转选项
	SpriteWidget submitButton = null;		//提交选项
	TextField inputField = null;			//输入框
	String inputText = "";					//输入框文本
	
	/**
	 * 点击响应事件处理
	 */
	@Override
	public final boolean dispatchEvent( TouchEvent event ) {
		// Becomes true only when a handled id was hit, so touches on any other widget are reported
		// as unhandled.
		boolean ret = false;
		if(super.dispatchEvent(event)){
			Widget target=container.getLastHitChild();
			if (target!=null) {
				switch (target.getId()) {
				case 95: //关闭
					setShown(false);
					ret = true;
					break;
				
				case 99: //确认
					inputText = inputField.getText();
					if(pageJumpButton.isActive()) {  //页面跳转
						boolean isNumber = true;
						// Null or empty text fails this check and gets the same illegal-character
						// message as non-digit text.
						if(inputText!=null&&inputText.length()>0){
							// Only ASCII digits pass, so "12a" stops at 'a' and a sign such as
							// "-3" is rejected before parsing.
							for (int i = 0;i<inputText.length();i++){
								if(inputText.charAt(i)<'0'||inputText.charAt(i)>'9'){
									isNumber = false;
									break;
								}
							}
							if(isNumber){
								int page;
								try {
									page = Integer.parseInt(inputText);
								} catch (NumberFormatException e) {
									page = 0;
								}
								// Valid pages run from 1 to maxPage; with maxPage 5, both "7" and
								// "0" show the not-found message and keep the dialog open.
								if(page>GameScreen.legionScreen.getPager().totalPages||page<=0) {
									MessageOverlay.show("没有你查找的页码");
									ret = true;
									break;
								}
								if(GameScreen.legionScreen.getPager().currentPage==page){
									MessageOverlay.show("当前显示的就是你要查找的页码");
									ret = true;
									break;
								}
								// currentPage is set before the page opens, so the pager's state
								// already matches the page being shown.
								GameScreen.legionScreen.getPager().currentPage=page;
								GameScreen.legionScreen.getPager().getPage(page).open();
								setShown(false) ;
							}
							else{
								MessageOverlay.show("你输入的内容包含非法字符!!!");
							}
						}
						else{
							MessageOverlay.show("你输入的内容包含非法字符!!!");
						}
					}
					
					else if (submitButton.isActive()) {  //提交  
						if (inputText!=null&&inputText.length()>0) {
							LegionPacketHandler
									.updateInfo(inputText);
							setShown(false) ;
						}
						else{
							MessageOverlay.show("你没有输入任何信息");
						}
					}

					// Confirm is always reported as handled, even when neither option sprite is
					// active.
					ret = true;
					break;

				default:
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 初始化界面
	 */
	@Override
	public final void onShow() {
		// The first show loads layout 36 and caches the child widgets by id; later shows reuse
		// them and only reset.
		if (container == null) {
			container = ResourceManager.getInstance()
					.getDrawable(36);
			
			backButton = (SpriteWidget) container.findChildById(99);
			pageJumpButton = (SpriteWidget) container.findChildById(97);
			submitButton = (SpriteWidget) container.findChildById(98);
			inputField = (TextField) container.findChildById(96);
		} else {
			container.resetAll();
		}
		// Prevents the container from being added a second time when the popup is shown again.
		if (indexOfChild(container) == -1) {
			addChild(container);
			setSize(container.getWidth(), container.getHeight());
			container.setPosition(0, 0);
			centerOnScreen();
		}
	}

	@Override
	public final void onHide() {
	}

	/** Opens the popup; onShow lays it out and centres it. */
	public final void show() {
		setShown(true);
	}
}
