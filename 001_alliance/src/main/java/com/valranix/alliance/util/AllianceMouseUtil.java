/*
 * Maps three logical modifiers onto platform keys for both raw AWT input events and drawing
 * events, which delegate through getInputEvent. Each test masks getModifiersEx, so every key in
 * the mask must be held while extra keys are ignored.
 */
package com.valranix.alliance.util;

import com.objectshare.base.lang.OSIPlatform;
import com.objectshare.gf.base.event.GFDrawingInputEvent;

import java.awt.event.InputEvent;

public class AllianceMouseUtil {
  private AllianceMouseUtil(){}
  
  public static boolean isModifier1Down(GFDrawingInputEvent event) {
  	return isModifier1Down(event.getInputEvent());
  }
  
  public static boolean isModifier1Down(InputEvent event) {
  	// Modifier 1 is Shift on every platform; Shift with Ctrl also passes, since only the Shift bit
  	// is tested.
  	int mask = InputEvent.SHIFT_DOWN_MASK;
  	if ((event.getModifiersEx() & mask) == mask) {
  		return true;
  	} else {
  		return false;
  	}
  }

  public static boolean isModifier2Down(GFDrawingInputEvent event) {
  	return isModifier2Down(event.getInputEvent());
  }
  
  public static boolean isModifier2Down(InputEvent event) {
  	// Modifier 2 is Meta (Command) on Macintosh and Ctrl elsewhere.
  	int mask = OSIPlatform.isMacintosh() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
  	if ((event.getModifiersEx() & mask) == mask) {
  		return true;
  	} else {
  		return false;
  	}
  }
  
  public static boolean isModifier3Down(GFDrawingInputEvent event) {
  	return isModifier3Down(event.getInputEvent());
  }
  
  public static boolean isModifier3Down(InputEvent event) {
  	int mask;
  	// Macintosh needs Meta+Shift, Windows only Alt, and other systems Alt+Shift; because all mask
  	// bits must be set, a Meta+Shift press on Macintosh also satisfies modifiers 1 and 2.
  	if (OSIPlatform.isMacintosh()) {
      mask = InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
    } else if (OSIPlatform.isWindows()) {
      mask = InputEvent.ALT_DOWN_MASK;
    } else {
      mask = InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
    }
  	if ((event.getModifiersEx() & mask) == mask) {
  		return true;
  	} else {
  		return false;
  	}
  }
}
