package com.wb.bdj.menu;

import java.util.Properties;

/**
 * The <code>CountryButton</code> class has a country name for a country selection menu.
 */
public class CountryButton extends MenuButton
{

	/**
	 * the country code of this button
	 */
	public String countryCode = null;

	/**
	 *
	 * @param id a value of the "id" property.
	 * @param parent a parent menu object of this menu.
	 * @param properties properties for this menu button.
	 * @param manager a MenuManager object managing this menu object.
	 */
	protected CountryButton(String id, Menu parent, Properties properties, MenuManager manager)
	{
		// All construction is delegated, so countryCode stays null until assigned.
		super(id, parent, properties, manager);
	}

}
