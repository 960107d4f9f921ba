package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.models.blocks.Block;

import java.util.ArrayList;

/**
 * One part of a view ("top", "middle" or "bottom") and the blocks it shows. Blocks are kept in the
 * order they were added, which is their order on screen. The blocks are the app's shared
 * instances, looked up by id when the view is parsed.
 */
public class Segment {

	private String mAnchor;
	private ArrayList<Block> mBlocks = new ArrayList<Block>();

	public Segment() {
	}

	public String getAnchor() {
		return mAnchor;
	}

	public void setAnchor(String anchor) {
		mAnchor = anchor;
	}

	public void addBlock(Block block) {
		mBlocks.add(block);
	}

	public ArrayList<Block> getBlocks() {
		return mBlocks;
	}

	public String getDescription() {
		String desc = getClass().getSimpleName() + " anchor=\"" + mAnchor + "\"";
		for (Block block : mBlocks) {
			desc += " block=\"" + block.getBlockID() + "\"";
		}
		return desc;
	}
}
