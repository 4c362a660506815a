/*
 * A radio group that pairs an on and an off ImeButton among its direct children. Before each draw,
 * it compares the selection with the IME flag of the state named by the on button and selects the
 * matching button.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.fsm.BDJState;

import java.util.Properties;

public class ImeMenu extends RadioGroup {



			private ImeButton onButton,offButton;
	
			public ImeMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
				super(id, parent, childProps, menuManager);
				
				
				// If several buttons share a state, the last one found becomes onButton or
				// offButton.
				for(int i = 0; i < children.size(); ++i) {
					if(children.get(i) instanceof ImeButton) {
						ImeButton button = (ImeButton) children.get(i);
						if(button.stateOn) {
							onButton = button;
						}
						else {
							offButton = button;
						}
					}
				}
				
				// okay if both stateids are null
				if((onButton != null) && (onButton.stateId == null)) {
					if(offButton != null) {
						onButton.stateId = offButton.stateId;
					}
				}
				
			}
			
			public void refreshSelection(boolean bRefresh) {
				// Nothing changes when there is no on button or no state for its id.
				BDJState ime = onButton != null ? BdjStateManager.getInstance().getState(onButton.stateId) : null;
				if (ime != null) {
					if(ime.isImeOn()) {
						if(onButton != null) {
							if(getSelectedButton() != onButton) {
								setSelectedButton(onButton, bRefresh);
							}
						}
					}
					else {
						if(getSelectedButton() != offButton) {
							setSelectedButton(offButton, bRefresh);
						}
					}
				}
				
			}
			
			   void draw(GraphicsSurface g) {
			    	// Passes false, so the selection is synced before drawing without an extra
			    	// refresh.
			    	refreshSelection(false);
			    	super.draw(g);
			    }
			   
			   void drawAt(GraphicsSurface g, int tx, int ty, int crop_width, int crop_height) {
			    	refreshSelection(false);
			    	super.drawAt(g, tx, ty, crop_width, crop_height);
			    }
}
