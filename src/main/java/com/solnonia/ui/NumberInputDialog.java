/*
 * Singleton number prompt. open sets the allowed range, the default text and the listener. Tapping
 * OK parses the field, checks the range, hides the dialog on success and then calls the listener,
 * which reads the result through getValue. The all button fills in the maximum.
 */
package com.solnonia.ui;

import com.solnonia.MessageOverlay;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class NumberInputDialog extends BaseScreen
{
	public static final NumberInputDialog INSTANCE = new NumberInputDialog();
	
	private final TextField input;
	private final TextLabel2 okButton;
	private final SpriteWidget clearButton;
	private final TextLabel2 allButton;
	private final TextLabel prompt;
	private EventListener callback;
	/**
	 * Range limits; open copies the int pair into the float pair, so both checks use the same
	 * bounds.
	 */
	private float minFloat, maxFloat;
	private int minValue, maxValue;
	private int value;
	private float number;
	
	private NumberInputDialog()
	{
		this.input = new TextField();
		this.okButton = new TextLabel2();
		this.clearButton = new SpriteWidget();
		this.allButton = new TextLabel2();
		this.prompt = new TextLabel("请输入数字:");
		this.minValue = Integer.MIN_VALUE;
		this.maxValue = Integer.MAX_VALUE;
		this.minFloat = Float.MIN_VALUE;
		this.maxFloat = Float.MAX_VALUE;
		
		this.active = true;
		this.setTopLevel(true);
		this.okButton.setTextWithFont("确定", 3);
		this.okButton.setFrameIds(3704, 2142);
		
		this.addChild(this.okButton);
		this.allButton.setTextWithFont("全部", 3);
		this.allButton.setFrameIds(3704, 2142);
		this.addChild(this.allButton);
		this.input.inputMode = 1;
		this.input.applyStyle();
		this.input.setEditable(true);
		this.input.alignment = 1;
		this.input.textColor = -1;
		this.addChild(this.input);
		this.prompt.setFocusable(false);
		this.addChild(this.prompt);
		this.setSize(200, 150);
	}
	
	private boolean parseInput(String text)
	{
		try
		{
			// Text containing a '.' (char 46) is parsed as a float and truncated: "3.7" gives
			// value 3 and number 3.7, and "3000000000.5" casts to Integer.MAX_VALUE. Any other
			// text goes through Integer.valueOf, so "3000000000", "" or "abc" throw and show the
			// invalid-input message.
			if (text.indexOf(46) != -1)
			{
				this.number = Float.valueOf(text).floatValue();
				this.value = (int)this.number;
			}
			else
			{
				this.value = Integer.valueOf(text).intValue();
				this.number = this.value;
			}
			
			boolean intValid = this.value >= this.minValue && this.value <= this.maxValue;
			boolean floatValid = Float.compare(this.number, this.minFloat) >= 0 && Float.compare(this.number, this.maxFloat) <= 0;
			
			if (intValid && floatValid)
			{
				this.setShown(false);
				return true;
			}
			
			// When the value is out of range, the message shows the int range, the dialog stays
			// open and false is returned.
			MessageOverlay.show("输入范围请在：" + this.minValue + "-" + this.maxValue + "内！");
		}
		catch (NumberFormatException e)
		{
			MessageOverlay.show("不合法的输入！");
		}
		
		return false;
	}
	
	/**
	 * Ignores the requested size; the dialog always uses a fixed size.
	 */
	@Override
	public final void setSize(int screenWidth, int screenHeight)
	{
		int fixedWidth = 300;
		int fixedHeight = 170;
		super.setSize(fixedWidth, fixedHeight);
		
		// With the fixed 300 x 170 size, the field is 200 x 30 at (50, 50) and the prompt sits
		// just above it. The two buttons sit 40 px either side of the centre and 15 px above the
		// bottom, both placed using the OK button's height.
		this.input.setPosition(50, 50);
		this.input.setSize(this.width - 100, 30);
		this.prompt.setPosition(this.input.getX(), this.input.getY() - this.prompt.getHeight());
		this.okButton.setPosition(this.width / 2 - this.okButton.getWidth() - 40, this.height - this.okButton.getHeight() - 15);
		this.allButton.setPosition(this.width / 2 + 40, this.height - this.okButton.getHeight() - 15);
	}
	
	public final void open(int minValue, int maxValue, EventListener callback)
	{
		super.setShown(true);
		// The default text is the smaller bound; for example, open(5, 1) shows "1".
		int defaultValue = minValue > maxValue ? maxValue : minValue;
		this.input.setText(String.valueOf(defaultValue));
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minFloat = this.minValue;
		this.maxFloat = this.maxValue;
		this.setSize(200, 150);
		// Stored last because onShow nulls the callback, so anything that runs onShow must come
		// before this line.
		this.callback = callback;
	}
	
	@Override
	public final void onHit(Widget source, TouchEvent event)
	{
		if (this.okButton == source)
		{
			String inputText = this.input.getText();
			if (parseInput(inputText) && this.callback != null)
			{
				this.callback.onHit(source, event);
			}
		}
		else if (this.clearButton == source)
		{
			this.input.setText("");
		}
		else if (this.allButton == source)
		{
			this.input.setText("" + this.maxValue);
		}
	}
	
	@Override
	public final void setShown(boolean shown)
	{
		if (shown)
		{
			// Showing through setShown reuses the current range but drops any listener. open calls
			// super.setShown directly, so this does not recurse.
			this.open(this.minValue, this.maxValue, null);
		}
		else
		{
			super.setShown(false);
		}
	}
	
	@Override
	public final void onShow()
	{
		this.callback = null;
		this.center();
	}
	
	@Override
	public final void onHide()
	{
	}
	
	public final int getValue()
	{
		return this.value;
	}
}
