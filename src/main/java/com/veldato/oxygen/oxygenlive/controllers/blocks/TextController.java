/*
 * Builds one TextView for a text block, applying alignment, line limit, font spec, padding and
 * background when the view is created. The text itself is set only by refreshView, which does
 * nothing until getViewLayout has created the label.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TextBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;

/**
 * ViewController for TextBlocks.
 */
public class TextController extends BlockViewController {
	
	TextView mLabel;

    public TextController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return TextBlock.class;
    }

	@Override
	public View getViewLayout(AppViewControllerActivity context)  {
		mLabel = new TextView(context);
        TextBlock block = (TextBlock)TextController.this.block;

		mLabel.setGravity(block.getAlignment());
		
		//set the max lines
		int maxLines = block.getMaxLines(); 
		// A value of 0 or less leaves the line count unlimited. A value of 1 uses setSingleLine
		// rather than setMaxLines(1).
		if (maxLines > 0) {
			if (maxLines == 1) {
				mLabel.setSingleLine();
			} else {
				mLabel.setMaxLines(maxLines);
			}
		}
		
		//if we have a fontspec, apply it and override the current
		FontSpec spec = block.getFontSpec();
		if (spec != null) {
			// The point size is passed to setTextSize(float), which reads it in scaled pixels.
			mLabel.setTextSize((float) spec.getPointSize());
			mLabel.setTypeface(spec.getTypeface(), spec.getStyle());
			// A color of 0 is treated as unset and replaced with white.
			mLabel.setTextColor(spec.getColor() == 0 ? Color.WHITE : spec.getColor());
		}
		mLabel.setPadding(block.getPaddingLeft(), block.getPaddingTop(), 
				block.getPaddingRight(), block.getPaddingBottom());
		setLayoutBackground(context, mLabel, block);
		return mLabel;
	}

	@Override
	public void refreshView()  {
		// Guards against a refresh that runs before getViewLayout has created the label.
		if (mLabel != null) {
            TextBlock block = (TextBlock)TextController.this.block;
			mLabel.setText(block.getText());
		}
	}
}
