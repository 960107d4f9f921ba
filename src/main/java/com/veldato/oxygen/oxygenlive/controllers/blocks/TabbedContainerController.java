/*
 * Shows a TabHost with text tabs, where each tab's content is the view of another block looked up
 * by the ID in that tab's setting. The content factory builds each tab's content lazily, the first
 * time that tab is shown, and records the sub-controller under the tab index in
 * tabViewControllerMap. refreshView refreshes only the current tab's controller. The tab change
 * listener calls it once any built tab's block allows navigation. getViewLayout must run before
 * refreshView because it creates tabHost.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TabbedContainerBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.models.other.settings.TabbedContainerSetting;

import java.util.HashMap;
import java.util.Iterator;

/*
 *  Abstract
 *  Corresponds to a TabbedContainerBlock.
 *  Discussion
 *  Each tab shows the view of the block referenced by its TabbedContainerSetting. The tab contents
 *  are created when a tab is first shown.
 * */

public class TabbedContainerController extends BlockViewController {

    /**
     * Used both as the TabWidget height and as the top padding of the content frame. TabHost
     * stacks its children like a FrameLayout, so this padding keeps the content below the tab
     * strip.
     */
    private static final int TAB_HEIGHT = AppResource.getInstance().getScaledDimension(55);

    /**
     * Filled only as tabs are created, so a tab that has never been shown has no entry.
     */
    private HashMap<Integer, BlockViewController> tabViewControllerMap;
    private AppViewControllerActivity mContext;
    private FrameLayout frameLayout;
    private TabHost tabHost;
    /**
     * Set once any created tab's block allows navigation, and never cleared afterwards.
     */
    private boolean shouldRefresh = false;

    private TabHost.TabContentFactory tabContentFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {

            // Tags are the decimal indexes assigned in getViewLayout, so this is the position in
            // the settings list.
            int tabIdx = Integer.parseInt(tag);

            //get the TabbedContainerSetting, and grab the block
            TabbedContainerSetting tabSetting = (TabbedContainerSetting) block.getSettings().get(tabIdx);
            Block tabBlock = AppResource.getInstance().getBlockWithID(tabSetting.getBlockID());

            if (tabBlock.allowsNavigation())
                shouldRefresh = true;

            //get our BlockViewController, add to our map so we can get the sub-controllers on tab switch
            BlockViewController controller = BlockViewController.getControllerWithBlock(tabBlock);
            // Recorded so that refreshView can reach this tab's controller later.
            tabViewControllerMap.put(tabIdx, controller);

            //get our view
            return controller.getView(mContext);
        }
    };

    public TabbedContainerController(Block block) {
        super(block);
        this.tabViewControllerMap = new HashMap<Integer, BlockViewController>();
    }

    @Override
    public Class getBlockClass() {
        return TabbedContainerBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        mContext = context;
        this.tabHost = new TabHost(context);
        tabHost.setId(android.R.id.tabhost);

        LinearLayout.LayoutParams basicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        tabHost.setLayoutParams(basicParams);

        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // After the flag is set, every tab change refreshes the newly current tab's
                // controller.
                if (shouldRefresh)
                    refreshView();

            }
        });

        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        tabs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, TAB_HEIGHT));
        this.tabHost.addView(tabs);

        frameLayout = new FrameLayout(mContext);

        frameLayout.setId(android.R.id.tabcontent);
        // Pushes the tab content below the tab strip by exactly its height.
        frameLayout.setPadding(0, TAB_HEIGHT, 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        frameLayout.setLayoutParams(params);

        this.tabHost.addView(frameLayout);
        // setup locates the tab widget and content frame through their android.R ids, so it must
        // follow both addView calls.
        this.tabHost.setup();

        Iterator<Setting> iterator = block.getSettings().iterator();
        int index = 0;

        while (iterator.hasNext()) {

            TabbedContainerSetting tabSetting = (TabbedContainerSetting) iterator.next();
            TextView tabIndicator = new TextView(mContext);
            tabIndicator.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_design));
            tabIndicator.setGravity(Gravity.CENTER);

            tabIndicator.setText(tabSetting.getLabel());
            tabIndicator.setPadding(0, 0, 0, 0);
            tabIndicator.setMaxHeight(50);
            tabIndicator.setMaxLines(2);
            tabIndicator.setTextAppearance(mContext, R.style.Theme_TabbedContainerTextAppearance);

            // The tag is the tab's position, and its content comes from the lazy factory.
            this.tabHost.addTab(this.tabHost.newTabSpec(Integer.toString(index)).setIndicator(tabIndicator).setContent(tabContentFactory));

            index++;
        }

        // Makes tab 0 current so its content is built as soon as the view is created.
        this.tabHost.setCurrentTab(0);

        // The background goes on a wrapper FrameLayout around the TabHost rather than on the host
        // itself.
        FrameLayout layout = new FrameLayout(context);
        setLayoutBackground(context, layout, block);
        layout.addView(tabHost);
        return layout;
    }

    @Override
    public void refreshView() {
        // Looks up the controller recorded when the current tab's content was created and
        // delegates to its refresh.
        int tabId = tabHost.getCurrentTab();
        BlockViewController controller = tabViewControllerMap.get(tabId);
        controller.refresh();
    }
}
