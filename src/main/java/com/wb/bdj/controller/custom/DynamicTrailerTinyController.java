/*
 * Handles the country and language selection and the audio and subtitle confirmation popups.
 * saveCountry stores the language part of the chosen CountryButton's code, may reset the dynamic
 * trailer flag, and then moves the state machine on. setSavedCountryFocused preselects the radio
 * button that matches the saved code. scheduleAudioSubtitleConfirmation updates the language texts
 * and, if the given state is still current, shows one floating confirmation.
 */
package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.info.LanguageChecker;
import com.wb.bdj.menu.CountryButton;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.OtfFontTextMenu;
import com.wb.bdj.menu.ProgressBarMenu;
import com.wb.bdj.menu.RadioGroup;
import com.wb.bdj.util.DelimitedScanner;

import java.util.ArrayList;

public class DynamicTrailerTinyController extends TinyController {

    public DynamicTrailerTinyController(String menuName) {
        super(menuName);
    }

    public void saveCountry(MenuButton o, MenuController c) {
        // Buttons that are not CountryButton are ignored entirely, so the state does not advance.
        if(o instanceof CountryButton) {
            String countryCode = ((CountryButton)o).countryCode;
            String language = null;
            
            // The part before the first '-' is stored
            DelimitedScanner scan = new DelimitedScanner(countryCode, "-");
            // For example, "fr-CA" stores "fr". A code without '-' is stored whole.
            if(scan.hasNext()) {
                language = scan.next();
            
                ApplicationController.saveCountryCode(language);
                // The flag is reset only when a boot folder is set whose name does not contain the
                // new code and the flag is 1 or 2.
                if(ApplicationController.bootFolder != null && ApplicationController.bootFolder.indexOf(language) == -1)
                    if(ApplicationController.getDynamicTrailerFlag() == 1 ||
                            ApplicationController.getDynamicTrailerFlag() == 2) {
                        ApplicationController.resetDynamicTrailerFlag();
                    }
            }
                
            // Keys are disabled and menus exited before the state change, and this happens even if
            // the scanner found nothing.
            c.disableKeysAndExitMenus(false, true);
            c.goToNextState();
        }
    }
    
    public RadioGroup countryRadioGroup = null;

    public void setSavedCountryFocused() {
        if(countryRadioGroup != null) {
            String saved = ApplicationController.getCountryCode();
            if (saved != null) {
                try {
                    // If the last focused button already matches the saved code, the current
                    // selection is kept. A null or non-CountryButton last focus throws here and
                    // falls through to the search.
                    if(((CountryButton)countryRadioGroup.getLastFocusedButton()).countryCode.startsWith(saved))
                        return;
                }
                catch (Exception e) {
                }

                ArrayList children = countryRadioGroup.getChildren();
                // Selects the first child whose code starts with the saved code. For example, with
                // saved "fr" and codes "en-GB", "fr-FR", it selects "fr-FR". Children that are not
                // CountryButton are skipped.
                for (int i = 0; children != null && i < children.size(); i++) {
                    try {
                        CountryButton b = (CountryButton)children.get(i);
                        if (b.countryCode.startsWith(saved)) {
                            countryRadioGroup.setSelectedButton(b);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    public FloatingMenu audioConfirmation = null;
    public FloatingMenu subtitleConfirmation = null;

    public com.wb.bdj.menu.OtfFontTextMenu audioText = null;
    public com.wb.bdj.menu.OtfFontTextMenu subtitleText = null;

    // Text shown in the subtitle confirmation when no subtitle name is available
    public String subtitleOffText = "[ x ]";

    public void scheduleAudioSubtitleConfirmation(String audiocode, String subcode, BDJState state) {
        if(audiocode != null && audioText != null)
            audioText.setDisplayText(LanguageChecker.getDisplayName(audiocode));
        
        if(subcode != null && subtitleText != null) {
            String displayText = LanguageChecker.getDisplayName(subcode);
            // A subtitle code with no display name shows subtitleOffText instead.
            if(displayText == null || displayText.length() == 0)
                displayText = subtitleOffText;
            subtitleText.setDisplayText(displayText);
        }
        // The texts are updated even when state is no longer current, but a popup is shown only
        // while it is.
        if (BdjStateManager.getInstance().getCurrentState() == state) {
            // When both codes are given, only the audio popup is shown. A popup that is already
            // visible has its text refreshed before being added again.
            if(audiocode != null && audioConfirmation != null) {
                if(audioConfirmation.isVisible())
                    MenuAnimator.refreshMenu(audioText);
                state.getMenuNavigator().addFloatingMenu(audioConfirmation, null, audioConfirmation.getFloatingDuration(), null);
            } else if ( subcode != null && subtitleConfirmation != null) {
                if(subtitleConfirmation.isVisible())
                    MenuAnimator.refreshMenu(subtitleText);
                state.getMenuNavigator().addFloatingMenu(subtitleConfirmation, null, subtitleConfirmation.getFloatingDuration(), null);
            }
        }
    }
    
    public ProgressBarMenu loadingBar = null;
    
}
