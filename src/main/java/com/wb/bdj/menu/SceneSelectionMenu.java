package com.wb.bdj.menu;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A carousel menu that knows about scene selection numbers.
 */
public class SceneSelectionMenu extends RadioGroup {

    private final Hashtable chapterButtons = new Hashtable( );
    private boolean initialized = false;

    protected SceneSelectionMenu( String id, Menu parent, Properties props, MenuManager man) {
        super( id, parent, props, man);
    }

    public void setPopupArgs( Object [ ] args) {
        // With no selection, focus starts on the first button before the superclass popup logic
        // runs.
        if( selectedButton == null)
            setFocusedButton( getFirstButton( ));

        super.setPopupArgs(args);
    }

    public void selectChapter( int chapter) {
    	// Buttons are indexed on the first call only. Children added afterwards are never indexed.
    	if(!initialized) {
    		indexChapterButtons();
    		initialized = true;
    	}

        // fall back to the nearest lower chapter that has a button
        int c = chapter;
        SceneSelectionsButton button = (SceneSelectionsButton)chapterButtons.get( new Integer( c));
        // With buttons for chapters 1, 5 and 9, chapter 7 selects 5. If nothing exists at or below
        // the chapter, button stays null and the selection is cleared.
        while( button == null && --c > 0) {
            button = (SceneSelectionsButton)chapterButtons.get( new Integer( c));
        }
        setSelectedButton( button);        
    }

    private void indexChapterButtons( ) {
        for( int i = 0; i < children.size( ); i++) {
            if( children.get( i) instanceof SceneSelectionsButton) {
                SceneSelectionsButton ssbtn = (SceneSelectionsButton)children.get( i);

                // Chapter 1 becomes the default selection.
                if(ssbtn.getChapterNum() == 1)
                    setSelectedButton(ssbtn);

                // When chapter numbers repeat, the later child replaces the earlier one.
                chapterButtons.put( new Integer( ssbtn.getChapterNum()), ssbtn);
            }
        }
    }

    /**
     * Only meaningful after the chapter buttons have been indexed by selectChapter().
     * @return the number of indexed chapter buttons
     */
    public int getNumOfChapterButtons() {
    	return this.chapterButtons.size();
    }
}
