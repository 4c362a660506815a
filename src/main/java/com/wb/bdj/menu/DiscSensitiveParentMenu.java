package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.info.DiscSetInfo.DiscSetObject;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The <code>DiscSensitiveParentMenu</code> class is a <code>Menu</code> adds the function to focus on a disc of
 * <code>Menu</code> hierarchy,
 * in switching a disc.  
 *
 */

public class DiscSensitiveParentMenu extends CarouselMenu
{
    /**
     * Disc sensitive menus indexed by disc name.
     */
    protected final Hashtable discSensitiveMenuMap = new Hashtable();
    /**
     * True once the disc sensitive menus have been indexed.
     */
    protected boolean bComputedDiscMenuHashtable = false;
	    
    /**
     * Set by setFocusedButton and cleared by resetForPopup. While it is set, getLastFocusedButton
     * skips the per-disc lookup.
     */
    private boolean dirty = false;
    
    /**
     * 
     * @param id a value of the "id" property.
     * @param parent a parent menu object of this menu.
     * @param properties An initial property set.
     * @param manager a MenuManager object managing this menu.
     */
    public DiscSensitiveParentMenu(String id, Menu parent, Properties properties, MenuManager manager)
    {
    	super(id, parent, properties, manager);
    }
    
	/**
	 * Indexes the disc sensitive menus and then passes the arguments on to the base class.
	 *
	 * @param args Menu arguments
	 */    
    public void setPopupArgs(Object args[])
    {
		// Indexing must come first, because the base setPopupArgs lays out around
		// getLastFocusedButton, which reads the per-disc menus.
		computeDiscMenus();
		
		super.setPopupArgs(args);
    }
    
    /**
     * 
     * @param params An array containing the menu-specific arguments for the called menu.
     * @return <code>MenuCallback</code> object to be given to the caller.
     */
    public MenuCallback resetForPopup(Object[] params)
    {
        dirty = false;
        
        return super.resetForPopup(params);
    }
    
    /**
     * Returns the last focused button.
     * @return MenuButton the last focused button.
     */
	public MenuButton getLastFocusedButton()
	{
	    if (!dirty)
	    {
	    	computeDiscMenus();
	    	
	    	DiscSetObject curDiscSetObject = DiscSetInfo.getCurrentDiscSetObject();
	    	if (curDiscSetObject != null)
	    	{
	    		Menu discSensitiveMenu = (DiscSensitiveMenu)discSensitiveMenuMap.get(curDiscSetObject.getDiscName());
	    		
	    		if (discSensitiveMenu != null && discSensitiveMenu.getLastFocusedButton() != null)
	    			focusedBtn = discSensitiveMenu.getLastFocusedButton();
	    	}
	    }
	    
	    focusedBtn = super.getLastFocusedButton();
        // setFocusedButton sets dirty, so later calls skip the disc lookup until resetForPopup.
        setFocusedButton(focusedBtn);                
        
		return focusedBtn;				
	    
	}  
	
	/**
	 * Returns the first button for the current disc.
	 * @return MenuButton the first button.
	 */
	public MenuButton getFirstButtonForCurrentDisc()
	{
	    if (!bComputedDiscMenuHashtable)
	    	computeDiscMenus();
	      
	    // if no panels have been defined as disc dependent, fall back to the first button of THIS panel.
	    DiscSetObject curDiscSetObject = DiscSetInfo.getCurrentDiscSetObject();
		// With no current disc the default key is used, matching the name indexDiscMenu gives to
		// unnamed menus.
		String curDiscName = curDiscSetObject != null ? curDiscSetObject.getDiscName() : "core_code_default";
		
		Menu discSensitiveMenu = (Menu)discSensitiveMenuMap.get(curDiscName);
		
		if (discSensitiveMenu == null)
		{
	        return super.getFirstButton();
		}
		else
		{
			return discSensitiveMenu.getFirstButton();
		}
			
	}
	
    /**
     * Indexes the disc sensitive menus once.
     */
    protected void computeDiscMenus()
    {
		// Runs once while bComputedDiscMenuHashtable stays true.
		if (!bComputedDiscMenuHashtable)
		{
        	indexMenu(this);
            bComputedDiscMenuHashtable = true;
		}        
    }

    private void indexMenu(Menu menu)
    {
    	for(int i=0; i < menu.children.size(); i++)
        {
            MenuObject obj = (MenuObject) menu.children.get(i);
            indexChild(obj);
        }
    }
    
    /**
     * This method is called to index a single child of the menu.
     * Any non-static <code>Menu</code> will be traversed recursively by
     * this method.
     *
     * @param child a Child object to index for traversal.
     */    
    protected void indexChild(MenuObject child) {
        // A DiscSensitiveMenu is indexed but not descended into, so disc menus nested inside one
        // are not indexed.
        if (child instanceof DiscSensitiveMenu)
        {
            indexDiscMenu((DiscSensitiveMenu)child);
        } 
        else if (child instanceof Menu)
        {
            indexMenu((Menu) child); // recurse the sub menu to index sub-discsensitive menus
        }
    }
    
    private void indexDiscMenu(DiscSensitiveMenu discMenu)
	{
		// make sure disc name is not null and not an empty string.
		if (discMenu.discName == null || discMenu.discName.equals("") )
		{
			discMenu.discName = "core_code_default";
		}
		
		// If two menus share a disc name, the later one in traversal order replaces the earlier.
		discSensitiveMenuMap.put(discMenu.discName, discMenu); 
	}
    
    /**
     * Sets the focused button.
     * @param newFocusedButton the focused button. 
     */
    public void setFocusedButton(MenuButton newFocusedButton)
    {
        dirty = true;
        super.setFocusedButton(newFocusedButton);
    }
}
