/*
 * Shows and erases a bitmap-font text overlay by building a BitmapTextMenu from its definition and
 * painting it through a fresh screen surface. show() creates the menu on its first call only;
 * hide() does nothing until show() has run.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.menu.BitmapTextMenu;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuRenderer;
import com.wb.bdj.util.MiscUtil;

import java.util.Properties;

public class BitmapTextElement extends OverlayElement
{
	String menuName = null;
	Menu menu;

	public BitmapTextElement(ElementDefinition definition)
	{
		super(definition);

		// The name carries the definition index (index 3 gives imeBitmapTextElement_3) and
		// prefixes the property keys the menu reads.
		menuName = "imeBitmapTextElement_" + definition.index;
	}

	public void show()
	{
		if(menu == null)
		{
			Properties props = new Properties();
			props.setProperty(menuName + ".text", MiscUtil.unescapeNewlines(definition.text));
			props.setProperty(menuName + ".bitmapFont", definition.font);
		
			menu = new BitmapTextMenu(menuName, null, props, null);
			// Position is passed as an "x,y" string; a point of (100, 40) becomes "100,40".
			menu.setPosition(new StringBuffer().append(definition.position.x).append(',').append(definition.position.y).toString());
			menu.setZIndex(definition.zIndex);
		}

		if(menu != null)
		{
			ScreenRenderer screenRenderer = new ScreenRenderer();
			GraphicsSurface graphicsSurface = new GraphicsSurface(screenRenderer);

			menu.setVisible(true);
			MenuRenderer.paintMenu(menu, graphicsSurface);

			graphicsSurface.dispose();

			screenRenderer.flush();
		}
	}

	public void hide()
	{
		if(menu != null)
		{
			ScreenRenderer screenRenderer = new ScreenRenderer();
			GraphicsSurface graphicsSurface = new GraphicsSurface(screenRenderer);

			menu.setVisible(false);
			// Hiding repaints with visibility off rather than dropping the menu, so a later show()
			// reuses the same menu.
			MenuRenderer.paintMenu(menu, graphicsSurface);

			graphicsSurface.dispose();

			screenRenderer.flush();
		}
	}

	public Menu getMenu()
	{
		return menu;
	}

}
