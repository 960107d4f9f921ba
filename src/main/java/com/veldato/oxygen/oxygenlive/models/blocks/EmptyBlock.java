/*
 * Block with no attributes or settings of its own, registered under the empty type.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

public class EmptyBlock extends Block {

	@Override
	public String getType() {
		return Block.EMPTY;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}
}
