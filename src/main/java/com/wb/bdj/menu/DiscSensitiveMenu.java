package com.wb.bdj.menu;

import java.util.Properties;

/**
 * This class provides methods to configure the <code>Menu</code>s which are depending on disc.
 * This class is a <code>Menu</code> which extends static <code>Menu</code> that
 * has a property allows to set the disc name.
 */
public class DiscSensitiveMenu extends Menu
{ 
	
	/**
     * Name of disc
     */
    public String discName = "core_code_default";
	
    /**
     * 
     * @param id a value of the "id" property.
     * @param parent a parent menu object of this menu.
     * @param properties An initial property set.
     * @param manager a MenuManager object managing this menu object.
     */
	public DiscSensitiveMenu(String id, Menu parent, Properties properties, MenuManager manager)
	{
		// discName defaults to core_code_default, the key DiscSensitiveParentMenu uses for empty
		// names and when no disc is current.
		super(id, parent, properties, manager);
	}
}
