package com.wb.bdj.ime;

/**
 * Represents graphic cued in IME file.
 */
public class GraphicElement extends AnimationElement {
	
	/**
	 * Same behaviour as AnimationElement; ImeEngine tells it apart with instanceof while menus are
	 * navigated.
	 */
	public GraphicElement(ElementDefinition def) {
		super(def);
	}
}
