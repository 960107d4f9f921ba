/*
 * Action sheet block registered under the dialog type; it inherits every other accessor.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

public class DialogBlock extends ActionSheetBlock {

	@Override
	public String getType() {
		return Block.DIALOG;
	}
}
