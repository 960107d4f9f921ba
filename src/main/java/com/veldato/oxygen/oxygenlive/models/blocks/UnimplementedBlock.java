package com.veldato.oxygen.oxygenlive.models.blocks;

/**
 * A Class for Blocks with "type==unimplemented"
 */
public class UnimplementedBlock extends Block {
	
	@Override
	public String getType() {
		return "unimplemented";
	}

    /**
     * No settings class, and this block reads no attributes of its own.
     */
    @Override
    public Class getSettingClass() {
        return null;
    }

}
