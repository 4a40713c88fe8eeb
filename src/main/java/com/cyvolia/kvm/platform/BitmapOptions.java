/*
 * Holds one shared BitmapFactory.Options that decodes as RGB_565 at stored size with purgeable,
 * shareable input; the private constructor makes DEFAULT_OPTIONS the only instance.
 */
package com.cyvolia.kvm.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;

public final class BitmapOptions
  extends BitmapFactory.Options
{
  public static final BitmapFactory.Options DEFAULT_OPTIONS = new BitmapOptions();
  
  private BitmapOptions()
  {
    super.inPreferredConfig = Bitmap.Config.RGB_565;
    super.inScaled = false;
    super.inPurgeable = true;
    super.inInputShareable = true;
    try
    {
      // A public field named by the byte array is looked up reflectively and set to true; if it is
      // absent or cannot be set, the Throwable is swallowed and the other options still apply.
      Field field = getClass().getField(new String(new byte[] { 105, 110, 78, 97, 116, 105, 118, 101, 65, 108, 108, 111, 99 }));
      field.setBoolean(this, this != null);
    }
    catch (Throwable t) {}
  }
}
