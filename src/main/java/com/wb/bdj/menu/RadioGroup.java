/*
 * A carousel in which at most one button is selected, marked with button flag 4, and which can
 * pull focus back to that button when asked for the last focused one.
 */
package com.wb.bdj.menu;

import java.util.Properties;

public class RadioGroup extends CarouselMenu {

	protected boolean keepSelectedButtonFocused = true;
    MenuButton selectedButton = null;

    public RadioGroup( String id, Menu parent, Properties conf, MenuManager manager) {
        super( id, parent, conf, manager);
    }

    public void setSelectedButton( MenuButton button) {
    	setSelectedButton( button, true);
    }

    public void setSelectedButton( MenuButton button, boolean refresh) {
        // Flag 4 is cleared on the old selection before it is set on the new one; a null button
        // only clears. Redraws happen only when the group is visible and refresh is true.
        if( selectedButton != null) {
            selectedButton.setButtonState( 4, false);

            if(isVisible( ) && refresh)
               MenuAnimator.refreshButton( selectedButton);

        }
        if( button != null) {
            button.setButtonState( 4, true);

            if(isVisible( ) && refresh)
               MenuAnimator.refreshButton( button);

        } 
        selectedButton = button;
    } 

    /*
     * @see com.wb.bdj.menu.CarouselMenu#getLastFocusedButton()
     */

    public MenuButton getLastFocusedButton() {
        MenuButton lastFocusedButton = super.getLastFocusedButton( );
        // When keepSelectedButtonFocused is on, flag 1 is cleared on any other last focused button
        // and focus moves to the selection, so the selection is returned instead.
        if( selectedButton != null && keepSelectedButtonFocused) {
            if( lastFocusedButton != null && !lastFocusedButton.equals( selectedButton))
                lastFocusedButton.setButtonState( 1, false);
            setFocusedButton( selectedButton);
            return selectedButton;
        }
        else
            return super.getLastFocusedButton();
    }

    public MenuButton getSelectedButton() {
        return selectedButton;
    }    
}
