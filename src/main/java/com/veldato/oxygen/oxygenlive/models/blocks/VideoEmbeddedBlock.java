package com.veldato.oxygen.oxygenlive.models.blocks;

/**
 * A Class for Blocks with "type==video2"
 */
public class VideoEmbeddedBlock extends VideoBlock {
	
	@Override
	public String getType() {
		// Inherits all VideoBlock behaviour; only the type string differs.
		return "video2";
	}
}
