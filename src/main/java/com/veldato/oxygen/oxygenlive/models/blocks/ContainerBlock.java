/*
 * Container block whose only own attribute, "block", names the id of the block it holds.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

public class ContainerBlock extends Block {

	@Override
	public String getType() {
		return Block.CONTAINER;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public String getContainedBlockId() {
		return expandKey("block");
	}
}
