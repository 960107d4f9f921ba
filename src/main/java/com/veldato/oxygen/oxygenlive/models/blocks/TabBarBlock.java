package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.settings.TabBarSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==tabBar"
 */
public class TabBarBlock extends Block {

    @Override
    public String getType() {
        return "tabBar";
    }

    @Override
    public Class getSettingClass() {
        return TabBarSetting.class;
    }

    /**
     * selectedButton=BUTTON_INDEX
     *
     * + the zero based index of the initially selected button
     *
     * @return the index of the initially selected button
     */
    public int getSelectedButton() {
        // Parsed with zeroIfNotValid; it is not checked against the number of buttons.
        return Util.zeroIfNotValid(expandKey("selectedButton"));
    }

    /**
     * verticalMargin=INTEGER
     * <p/>
     * + the margin to apply at the top of the tab bar
     *
     * @return the margin to apply at the top of the tab bar
     */
    public int getVerticalMargin() {
        // These margins come from zeroIfNotValid and, unlike VerticalSizerBlock's width, are not
        // passed through getScaledDimension.
        return Util.zeroIfNotValid(expandKey("verticalMargin"));
    }
    /**
     * horizontalMargin=INTEGER
     *
     * + the margin to apply at the left and right of the tab bar
     *
     * @return the margin to apply at the left and right of the tab bar
     */
    public int getHorizontalMargin() {
        return Util.zeroIfNotValid(expandKey("horizontalMargin"));
    }
     /**
     * buttonSpacingvalues=either "Even", INTEGER, or omitted, defaults to "Even".
     * <p/>
     * Defines the spacing between each button on the tab bar. Even will have the tab bar automatically determine
     * a uniform width for the buttons, and will place equal spacing between them. Otherwise the spacing between each
     * button to use.
     *
     * @return the spacing, or -1 for "Even"
     */
    public int getButtonSpacing() {
        String buttonSpacingStr = expandKey("buttonSpacing");
      // -1 stands for Even and is kept when the key is absent or exactly "Even".
      int buttonSpacing= -1;
        // The match is case-sensitive, so "even" goes to zeroIfNotValid as a number. For example,
        // "12" gives 12 and an absent key gives -1.
        if ( buttonSpacingStr != null && !buttonSpacingStr.equals("Even") ){
            buttonSpacing = Util.zeroIfNotValid(buttonSpacingStr);
        }
        return buttonSpacing;
    }

    /**
     * leftImage=URL
     * <p/>
     * + Item:
     * The image to be placed at the left of the tab bar
     * defaults to none
     */
    public String getLeftImage() {
        // Returned unchanged, so null when leftImage is absent.
        return expandKey("leftImage");
    }

    /**
     * leftImageMargin=INTEGER
     * <p/>
     * The margin to add to the left image
     * defaults to 0.
     */
    public int getLeftImageMargin() {
        return Util.zeroIfNotValid(expandKey("leftImageMargin"));
    }


    /**
     * rightImage=URL
     * <p/>
     * + Item:
     * The image to be placed at the right of the tab bar
     * defaults to none
     */
    public String getRightImage() {
        // Returned unchanged, so null when rightImage is absent.
        return expandKey("rightImage");
    }


    /**
     * rightImageMargin=INTEGER
     * <p/>
     * The margin to add to the right image
     * defaults to 0.
     */
    public int getRightImageMargin() {
        return Util.zeroIfNotValid(expandKey("rightImageMargin"));
    }

    /**
     * vibrateOnSelectvalues=BOOL
     *
     * If true, then vibrate on tab selection. Defaults to false.
     */
    public boolean vibrateOnSelect() {
        return Util.getBool(expandKey("vibrateOnSelect"));
    }
}
