/*
 * A preference row styled as a header, with a blue title and the underline disabled by size 0.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Color;

public class PreferenceTitleUiView extends PreferenceItemUiView {
	public PreferenceTitleUiView(Context context) {
		super(context);

		this.setTitleColor(Color.rgb(90, 148, 245));
		this.setUnderLineSize(0);
	}
	
}
