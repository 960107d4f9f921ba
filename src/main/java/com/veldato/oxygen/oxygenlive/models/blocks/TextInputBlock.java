package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==textInput"
 */
public class TextInputBlock extends Block {
	
	@Override
	public String getType() {
		return "textInput";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

	/**
	 * Prompt text show above text input
	 * prompt=
	 */
    public String getPrompt() {
        return Util.blankIfNull(expandKey("prompt"));
    }

    /**
     * font to use for prompt text, supports things like:
     * "14", "14 bold", "14 italic", "pt14 italic", "p14", etc.
     * promptFont=
     */
    public FontSpec getPromptFontSpec() {
        String promptFont = expandKey("promptFont");
        // Null when promptFont is absent.
        return promptFont != null ? new FontSpec(promptFont) : null;
    }
    
    /**
     * Background colour of the prompt view
     * promptBackgroundColor=
     */
    public int getPromptBackgroundColor() {
        // The expanded value goes straight to parseColor, null included.
        return Util.parseColor(expandKey("promptBackgroundColor"));
    }
    
	/**
     * requireInput=Bool
     */
    public boolean getRequiresInput() {
        return Util.getBool(expandKey("requireInput"));
    }
    
    /**
     *  The text to be entered into the text input
     * text=
     */
	public String getText() {
		return Util.blankIfNull(expandKey("text"));
	}

	/*
	 * placeholder text      placeholder=""
	 */
	public String getPlaceHolder() {
		return Util.blankIfNull(expandKey("placeholder"));
	}
    
    /**
     * maximumLength=maximumLength (defaults to 0)
     */
    public int getMaximumLength() {
        // Comes from zeroIfNotValid with no lower bound, so an absent key and an invalid one give
        // the same result.
        return Util.zeroIfNotValid(expandKey("maximumLength"));
    }
    
	/** resultKey=parameter to set with user input 
	 */
	public String getResultKey() {
		return Util.blankIfNull(expandKey("resultKey"));
	}

	/**
	 * showKeyboard=BOOL
	 */
	public boolean showsKeyboard() {
		return Util.getBool(expandKey("showKeyboard"));
	}

	/**
	 * keyboardType=either Default or Numeric
	 */
	public boolean hasNumericKeyboard() {
		// Only exactly "Numeric" matches; "numeric", blank or an absent key give the default
		// keyboard.
		return Util.blankIfNull(expandKey("keyboardType")).equals("Numeric");
	}
	
}
