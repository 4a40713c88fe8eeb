/*
 * A text button that carries one byte value; setTag simply forwards to setValue.
 */
package com.solnonia.battle;

import com.solnonia.widget.TextButton;

 final class ByteHolder extends TextButton
 {
	 private byte value;
	 
	 public ByteHolder()
	 {
	 }
	 
	 public final void setValue(byte _value)
	 {
		 this.value = _value;
	 }
 

	 public final void setTag(byte _value)
	 {
		 setValue(_value);
	 }
 }
