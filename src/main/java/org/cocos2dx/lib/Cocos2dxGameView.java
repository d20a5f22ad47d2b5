/*
 * A frame layout that adds a single text field as its child when it is built and hands it out, so
 * the activity can change that field's keyboard behavior.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The game's view. The engine draws the game itself; this view holds the text field it types into.
 */
public class Cocos2dxGameView extends FrameLayout
{
	private final EditText editText;

	public Cocos2dxGameView(Context context)
	{
		super(context);
		editText = new EditText(context);
		addView(editText);
	}

	public EditText getCocos2dxEditText()
	{
		return editText;
	}
}
