/*
 * Ties ToolBarBlock to a controller that builds no view of its own. getViewLayout returns null and
 * refreshView does nothing, so getBlockClass is the only method with an effect.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ToolBarBlock;

/** {@link BlockViewController} class for {@link ToolBarBlock}. */
public class ToolBarController extends BlockViewController {

   public ToolBarController(Block block) {
      super(block);
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#getBlockClass()
    */

   @Override
   public Class getBlockClass() {
      return ToolBarBlock.class;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#getViewLayout(com.veldato
    * .oxygen.oxygenlive.AppViewControllerActivity)
    */

   @Override
   public View getViewLayout(AppViewControllerActivity activity) {
      // Callers receive null here instead of an empty view.
      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#refreshView()
    */

   @Override
   public void refreshView() {

   }

}
