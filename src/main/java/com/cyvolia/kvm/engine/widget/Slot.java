/*
 * Pairs a PartButton with the widget it controls, throws on either being null, and adds both as
 * its own children, button first.
 */
package com.cyvolia.kvm.engine.widget;

public final class Slot extends SimpleWidget
{
  public final PartButton widget;
  public final Widget item;

  public Slot(PartButton paramPartButton, Widget paramWidget)
  {
    if ((paramPartButton == null) || (paramWidget == null))
      throw new NullPointerException();
    this.widget = paramPartButton;
    this.item = paramWidget;
    super.addChild(paramPartButton);
    super.addChild(paramWidget);
  }
}
