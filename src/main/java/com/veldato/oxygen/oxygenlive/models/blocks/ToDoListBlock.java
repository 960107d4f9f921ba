package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;

/**
 * A Class for Blocks with "type==toDoList"
 */
public class ToDoListBlock extends Block {

    @Override
    public String getType() {
        return "toDoList";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * itemFont=font to use for text, supports things like:
     * "14", "14 bold", "14 italic", "pt14 italic", "p14", etc.
     */
    public FontSpec getItemFontSpec() {
        String font = expandKey("itemFont");
        // Null when itemFont is absent.
        return font != null ? new FontSpec(font) : null;
    }

    public FontSpec getTagFontSpec() {
        // Reads the categoryFont key despite the method name, and returns null when it is absent.
        String font = expandKey("categoryFont");
        return font != null ? new FontSpec(font) : null;
    }

}
