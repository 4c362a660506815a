package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.FontUtils;
import com.wb.bdj.text.FontTextRenderer;
import com.wb.bdj.text.WrappedText;

import java.util.Properties;

/*
 * Text menu whose font depends on the disc folder: folders 09709 and 18066
 * use a different font than all others.
 */
public class BDAMessageOtfTextMenu extends OtfFontTextMenu {
	
 	public BDAMessageOtfTextMenu(String nodename, Menu p, Properties properties, MenuManager menuManager) {
		super(nodename, p, properties, menuManager);
		// fontName must be set before the renderer below, and the wrapped text is built from that
		// renderer.
		if ((ApplicationController.ctrmFolder.equals("09709")) || (ApplicationController.ctrmFolder.equals("18066"))) {
			this.fontName = FontUtils.fallbackFontName;
		} else {
			this.fontName = FontUtils.defaultFamily;
		}
		this.font = new FontTextRenderer(fontName,fontSize);
		this.text = new WrappedText(font, otfText, boundingBox, true, false);		
	}

}
