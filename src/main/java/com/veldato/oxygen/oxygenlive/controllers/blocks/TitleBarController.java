/*
 * Builds a title bar with an optional left button, a centered title image or title and subtitle
 * texts, and an optional right control. The right control is either a normal button or a pair of
 * arrows that step the cursor of the feed's query results. getViewLayout creates the views and
 * keeps them in fields. updateUiData, run at the end of the build and from refreshView, then
 * rewrites texts and arrow states on whichever of those fields exist. When only one side has a
 * control, an invisible copy of it is placed on the other side so the title stays centered. Five
 * touches on the bar within a second open a hidden dialog with build details and a log upload.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TitleBarBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

public class TitleBarController extends BlockViewController {
	/**
	 * Set in getViewLayout; the listeners and helper-view builders depend on it, so they need the
	 * layout to have been built first.
	 */
	private AppViewControllerActivity mContext;
	
	private static final String LEFT_ARROW = "<";
	private static final String RIGHT_ARROW = ">";
		
	/**
	 * Created by the touch listener and cancelled by the buttons inside it.
	 */
	private Dialog dialog;
	/**
	 * Start time of the current one-second window for counting touches.
	 */
	private long mFirstTouchTime = 0;
	private int mTouches = 0;
	
	/**
	 * Working copy of the results cursor; the arrow listeners change it and write it back to
	 * queryResults.
	 */
	private int cursorIndex;
	private Button leftButton;
	private Button rightButton;
	private ImageButton leftImageButton;
	private ImageButton rightImageButton;
	private View imageTextView;
	private TextView titleText = null;
	private TextView subtitleText = null;
	
	/**
	 * Ids passed to the inherited showDialog to tell the About alert and the choices dialog apart.
	 */
	private static final int DIALOG_ALERT = 600;
	private static final int DIALOG_CHOICES = 601;
	
	private Button leftSegmentButton;
	private Button rightSegmentButton;
	
	private View.OnTouchListener logTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean hasHandledTouch = false;
			System.currentTimeMillis();
			// When more than 1000 ms have passed since the window opened, a new window starts and
			// the count resets. For example, touches at 0, 200, 400, 600 and 800 ms open the
			// dialog on the fifth, while a touch at 1200 ms resets the count and becomes touch 1.
			if (System.currentTimeMillis() - mFirstTouchTime > 1000)
			{
				mFirstTouchTime = System.currentTimeMillis();
				mTouches = 0;
			}
			
			// The pre-increment makes this touch count; because the test is equality, sixth and
			// later touches in the same window do not open the dialog again.
			if (++mTouches == 5) {
				mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				layout.setPadding(10, 10, 10, 5);
				
				dialog = new Dialog(mContext);
				Button button = null;
				// Both buttons share one click listener, which tells them apart by their label
				// text.
				String buttons[] = { "About", "Upload Log"};
				for (String label : buttons) {
					button = new Button(mContext);
					button.setOnClickListener(logDialogOnClickListener);
					button.setTextAppearance(mContext, R.style.Theme_DialogButtons);
					button.setText(label);
					layout.addView(button);
				}

				button = new Button(mContext);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				button.setTextAppearance(mContext, R.style.Theme_DialogButtons);
				button.setText("Cancel");
				layout.addView(button);
				
				// The title feature has to be requested before setContentView, or the window
				// rejects it.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);
				dialog.getWindow().setLayout(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT);
				showDialog(mContext, DIALOG_CHOICES, dialog);
				hasHandledTouch = true;
			}
			// Only the touch that opens the dialog is reported as consumed.
			return hasHandledTouch;
		}};

	private View.OnClickListener logDialogOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The label decides the action: "About" shows the build details, and any other label
			// uploads the log.
			if (((TextView) v).getText().equals("About")) {
				StringBuilder aboutMsg = new StringBuilder();
				aboutMsg.append("Version Name: ");
				AppResource appRes = AppResource.getInstance();
				aboutMsg.append(appRes.getAppVersion()).append("\nBuild: ");
				// The build number gets an " adhoc" suffix for ad hoc builds, and the device id
				// goes on the last line.
				aboutMsg.append(appRes.getAppBuild()).append((appRes.isAdHocBuild() ? " adhoc" : ""));
				aboutMsg.append("\nDevice Id: ").append(AppResource.DEVICE_ID);
				AlertDialog alert = new AlertDialog.Builder(mContext)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(aboutMsg.toString())
					.setNegativeButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){}
					}).create();
				showDialog(mContext, TitleBarController.DIALOG_ALERT, alert);
			} else {
				(new Thread() {
					public void run() {
						new LogMgr().uploadLogFile();
					}
				}).start();
			}
			// The choices dialog closes in both cases; the About alert stays open on its own until
			// OK.
			dialog.cancel();
		}
	};
	
	@Override
	public Class getBlockClass() {
		return TitleBarBlock.class;
	}
	
	
	@Override
	public void refreshView() {
		updateUiData();
	}
	
	private void updateUiData() {
		String title = block.getTitleText();
		if (titleText != null) {
			if (TextUtils.isEmpty(title)) {
				// INVISIBLE rather than GONE keeps the title's share of the width, so the side
				// controls stay where they are.
				titleText.setVisibility(View.INVISIBLE);
			} else {
				titleText.setText(block.getTitleText());
				titleText.setVisibility(View.VISIBLE);
			}
		}
		
		if (subtitleText != null) {
			subtitleText.setText(block.getSubTitleText());
		}
		if (leftButton != null) {
			// In Back style the text is set only when there is history: the custom text if it is
			// non-empty, otherwise "Back".
			if ("Back".equalsIgnoreCase(block.getLeftButtonStyle())) {
				if (AppResource.getInstance().hasHistory()) {
					leftButton.setText((block.getLeftButtonText().length() > 0 ? block.getLeftButtonText() : "Back"));
				}
			} else {
				// In any other style an empty custom text falls back to the style name, so a
				// "normal" button with no text reads "normal".
				leftButton.setText((block.getLeftButtonText().length() > 0 ? block.getLeftButtonText() : block.getLeftButtonStyle()));
			}
		}
		if (rightButton != null) {
			rightButton.setText(block.getRightButtonText());
		}
		
		if (leftSegmentButton != null) {
			// Each arrow is disabled and loses its listener at its end of the results. With 3
			// results, index 0 disables the left arrow, index 2 disables the right one, and index
			// 1 enables both.
			if (cursorIndex == 0) {
				leftSegmentButton.setEnabled(false);
				leftSegmentButton.setOnClickListener(null);
			} else {
				leftSegmentButton.setEnabled(true);
				leftSegmentButton.setOnClickListener(leftSegmentButtonListener);
			}
		}
		if (rightSegmentButton != null) {
			if (cursorIndex == queryResults.getCount() - 1) {
				rightSegmentButton.setEnabled(false);
				rightSegmentButton.setOnClickListener(null);
			} else {
				rightSegmentButton.setEnabled(true);
				rightSegmentButton.setOnClickListener(rightSegmentButtonListener);
			}
		}
	}
	
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(5, 1, 5, 1);
		setLayoutBackground(context, layout, block);

		boolean hasLeftView = false;
		boolean hasRightView = false;
		
		if ("Nav".equalsIgnoreCase(block.getRightButtonStyle())) {
			// Nav style needs the results before the arrows are built, and the cursor is copied so
			// the arrows start at the current row.
			queryResults = AppResource.getQueryMgrWithDataSourcePath(block.getFeed()).getCurrentQueryResults();
			cursorIndex = queryResults.getCursorIndex();
		}

		// Left button
		if ("Back".equalsIgnoreCase(block.getLeftButtonStyle())) {
			// Back style builds no left view here; the block is handed to the activity through
			// setBackBlock instead.
			context.setBackBlock(block);
		} else if ("normal".equalsIgnoreCase(block.getLeftButtonStyle())) {
			// A non-empty image path gives an image button; otherwise a plain text button is made.
			if (block.getLeftButtonImage().length() > 0) {
				boolean handlesAction = block.handlesEvent("tapLeft");
				Bitmap b = AppImage.getImageWithPath(block.getLeftButtonImage());
				if (b != null) {
					// The image is tappable only when the block handles "tapLeft", and then it
					// uses the state list drawable AppImage builds for that path.
					if (handlesAction) {
						StateListDrawable sld = AppImage.getStateListDrawable(context, b, block.getLeftButtonImage()); 
						if (sld != null) {
							leftImageButton= new ImageButton(context);
							leftImageButton.setBackgroundColor(0x00000000);
							leftImageButton.setOnClickListener(leftButtonListener);
							leftImageButton.setImageDrawable(sld);
						}
					} else {
						// we're not handling taps for this block, so copy to make it non-mutable
						Bitmap bm = b.copy(Bitmap.Config.ARGB_8888, false);
						// The copy is registered with the activity's bitmap recycle list.
						context.addBitmapToRecycleList(bm);
						leftImageButton = new ImageButton(context);
						leftImageButton.setBackgroundColor(0x00000000);
						leftImageButton.setImageDrawable(new BitmapDrawable(bm));
						leftImageButton.setFocusable(false);
					}
				} 
				// If the bitmap or its state list drawable could not be made, no image button
				// exists, and the left side counts as empty.
				if (leftImageButton != null) {
					leftImageButton.setPadding(0, 0, 0, 0);
					hasLeftView = true;
				}
			} else {
				hasLeftView = true;
				leftButton = new Button(context);
				leftButton.setBackgroundResource(android.R.drawable.btn_default_small);
				leftButton.setOnClickListener(leftButtonListener);
			}
		}

		// Middle view
		if (block.getTitleImage().length() > 0) {
			// A title image replaces both texts; titleText stays null, so updateUiData leaves the
			// title alone.
			imageTextView = new ESImageView(context, block.getTitleImage(), "scale", null);
		} else {
			String title = block.getTitleText();
			String subTitle = block.getSubTitleText();
			
			titleText = setTextView(context, block.getTitleFontSpec(), title, R.style.Theme_TitleBarTitleTextAppearance);
			if (TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.INVISIBLE);
			}
			
			// The subtitle view is made only when the subtitle is non-empty at build time, so
			// later subtitle updates reach it only if it existed then.
			if (TextUtils.isEmpty(subTitle) == false) {
				subtitleText = setTextView(context, block.getSubTitleFontSpec(), subTitle, R.style.Theme_TitleBarSubTitleTextAppearance);
			}

			if (titleText != null && subtitleText != null) {
				// Title and subtitle are stacked vertically in a centered column that acts as the
				// center view.
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);
				ll.addView(titleText);
				ll.addView(subtitleText);
				imageTextView = ll;
			} else if (titleText != null) {
				imageTextView = titleText;
			} else if (subtitleText != null) {
				imageTextView = subtitleText;
			}
		}
	
		// Right button
		if ("normal".equalsIgnoreCase(block.getRightButtonStyle())) {
			if (TextUtils.isEmpty(block.getRightButtonImage())) {
				hasRightView = true;
				rightButton = new Button(context);
				rightButton.setBackgroundResource(android.R.drawable.btn_default_small);
 				rightButton.setOnClickListener(rightButtonListener);
			} else {
				// The right image follows the same rules as the left one, keyed on "tapRight".
				boolean handlesAction = block.handlesEvent("tapRight");
				Bitmap b = AppImage.getImageWithPath(block.getRightButtonImage());
				if (b != null) {
					if (handlesAction) {
						StateListDrawable sld = AppImage.getStateListDrawable(context, b, block.getRightButtonImage()); 
						if (sld != null) {
							rightImageButton = new ImageButton(context);
							rightImageButton.setBackgroundColor(0x00000000);
							rightImageButton.setOnClickListener(rightButtonListener);
							rightImageButton.setImageDrawable(sld);
						}
					} else {
						// we're not handling taps for this block, so copy to make it non-mutable
						if (b != null) {
							Bitmap bm = b.copy(Bitmap.Config.ARGB_8888, false);
							context.addBitmapToRecycleList(bm);
							rightImageButton = new ImageButton(context);
							rightImageButton.setBackgroundColor(0x00000000);
							rightImageButton.setImageDrawable(new BitmapDrawable(bm));
							rightImageButton.setFocusable(false);
						}
					}
				}
				
				if (rightImageButton != null) {
					rightImageButton.setPadding(0, 0, 0, 0);
					hasRightView = true;
				}
			}
		} else if ("Nav".equalsIgnoreCase(block.getRightButtonStyle())) {
			// With no results, no arrows are built and the right side counts as empty.
			if (queryResults.getCount() > 0) {
				int buttonId = 100;
				// Each arrow is 35 scaled units wide.
				int buttonWidth = AppResource.getInstance().getScaledDimension(35);
				
				leftSegmentButton = new Button(context);
				leftSegmentButton.setBackgroundResource(android.R.drawable.btn_default_small);
				leftSegmentButton.setText(LEFT_ARROW);
				leftSegmentButton.setTextAppearance(context, R.style.Theme_SegmentedControlTextAppearance);
				LayoutParams params = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
				leftSegmentButton.setLayoutParams(params);
				
				rightSegmentButton = new Button(context);
				rightSegmentButton.setBackgroundResource(android.R.drawable.btn_default_small);
				rightSegmentButton.setText(RIGHT_ARROW);
				rightSegmentButton.setTextAppearance(context, R.style.Theme_SegmentedControlTextAppearance);
				rightSegmentButton.setId(buttonId);
				params = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
				rightSegmentButton.setLayoutParams(params);
				
				hasRightView = true;
			}
		} 
		
		// Layout if both views were created
		if (hasLeftView && hasRightView) {
			View leftView = null;
			if (leftImageButton != null) {
				leftView = leftImageButton;
			} else if (leftButton != null) {
				leftView = leftButton;
			}
				
			if (rightImageButton != null) {
				setTitleLayout(layout, leftView, imageTextView, rightImageButton);
			} else if (rightButton != null) {
				setTitleLayout(layout, leftView, imageTextView, rightButton);
			} else if (leftSegmentButton != null) {
				setTitleLayout(layout, leftView, imageTextView, leftSegmentButton, rightSegmentButton);
			}
			
		// If only one dummy view is necessary
		} else if (hasLeftView) {
			View rightView = null;
			if (leftImageButton != null) {
				// The invisible twin uses the same bitmap or text, so it has the same size as the
				// visible control.
				rightView = getInvisibleImageButton(AppImage.getImageWithPath(block.getLeftButtonImage()));
				setTitleLayout(layout, leftImageButton, imageTextView, rightView);
			} else if (leftButton != null) {
				rightView = getInvisibleButton(block.getLeftButtonText());
				setTitleLayout(layout, leftButton, imageTextView, rightView);
			}
		} else if (hasRightView) {
			View leftView = null;
			if (rightImageButton != null) {
				leftView = getInvisibleImageButton(AppImage.getImageWithPath(block.getRightButtonImage())); 
				setTitleLayout(layout, leftView, imageTextView, rightImageButton);
			} else if (rightButton != null) {
				leftView = getInvisibleButton(block.getRightButtonText());
				setTitleLayout(layout, leftView, imageTextView, rightButton);
			} else if (leftSegmentButton != null) {
				View dummyView = new View(context);
				// The spacer is 70 scaled units wide, matching the two 35-unit arrows on the
				// right.
				LayoutParams params = new LayoutParams(AppResource.getInstance().getScaledDimension(70), LayoutParams.WRAP_CONTENT);
				dummyView.setLayoutParams(params);
				setTitleLayout(layout, dummyView, imageTextView, leftSegmentButton, rightSegmentButton);
			}
		} else {
			setTitleLayout(layout, null, imageTextView, null);
		}
		// Fills texts and arrow states now that the views exist.
		updateUiData();

		// The touch counter sits on the bar layout itself, so it only sees touches that reach the
		// bar itself.
		layout.setOnTouchListener(logTouchListener);

		return layout;
	}
	
	private View getInvisibleImageButton(Bitmap b) {
		ImageButton imageButton = new ImageButton(mContext);
		imageButton.setPadding(0, 0, 0, 0);
		// INVISIBLE keeps the view's size in layout while drawing nothing.
		imageButton.setVisibility(View.INVISIBLE);
		imageButton.setImageBitmap(b);
		return imageButton;
	}
	
	private View getInvisibleButton(String buttonText) {
		Button button = new Button(mContext);
		button.setVisibility(View.INVISIBLE);
		button.setBackgroundResource(android.R.drawable.btn_default_small);
		button.setText(buttonText);
		return button;
	}
	
	private void setTitleLayout(LinearLayout parent, View leftView, View centerView, View rightView) {
		// Passes null as the extra right view.
		setTitleLayout(parent, leftView, centerView, rightView, null);
	}
	
	/**
	 * Views are added left to right: left, center, right, then the extra right view.
	 */
	private void setTitleLayout(LinearLayout parent, View leftView, View centerView, View rightView, View additionalRightView) {
		if (leftView != null) {
			parent.addView(leftView);
		}
		
		// the center view takes the remaining space between the side views
        LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        if (centerView != null) {
			parent.addView(centerView, llParams);
		} else {
			// With no center view, an empty weighted view still pushes the side views to the
			// edges.
			View middleView = new View(mContext);
			parent.addView(middleView, llParams);
		}
		
		if (rightView != null) {
			parent.addView(rightView);
		}
		
		if (additionalRightView != null) {
			parent.addView(additionalRightView);
		}
	}
	
	private TextView setTextView(Context context, FontSpec fontSpec, String text, int style) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setSingleLine();
        textView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 scrolls the marquee forever, and selecting the view is what starts
        // the marquee.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 0, 0, 0);

		if (fontSpec != null) {
			textView.setTextSize(fontSpec.getPointSize());
			textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
			// A color of 0 is treated as unset and gives white text.
			textView.setTextColor((fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor()));
		} else {
			// Without a font spec, the text takes its look from the given style resource.
			textView.setTextAppearance(context, style);
		}
		return textView;
	}
	

	private View.OnClickListener leftButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// handleEvent returning false means no handler took "tapLeft"; in Back style the tap
			// then becomes a Back key-down sent to the activity.
			if (block.handleEvent(mContext, "tapLeft") == false) {
				if ("Back".equalsIgnoreCase(block.getLeftButtonStyle())) {
					mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			}
		}
	};

	private View.OnClickListener rightButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			block.handleEvent(mContext, "tapRight");
		}
	};
	
	private View.OnClickListener leftSegmentButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves the cursor back one row and writes it to the results before firing the event;
			// both arrows fire "tapRight".
			cursorIndex--;
			queryResults.setCursorIndex(cursorIndex);
			block.handleEvent(mContext, "tapRight");
		}
	};
	
	private View.OnClickListener rightSegmentButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves the cursor forward one row and writes it to the results before firing the same
			// event.
			cursorIndex++;
			queryResults.setCursorIndex(cursorIndex);
			block.handleEvent(mContext, "tapRight");
		}
	};

	
	/**
	 * Hides the inherited block field and is typed as TitleBarBlock, so the title-bar getters can
	 * be called without casts.
	 */
	private TitleBarBlock block;
	/**
	 * Shared by the arrow listeners and updateUiData; it is set only for Nav style.
	 */
	private QueryResults queryResults;
	
	public TitleBarController(Block block) {
		super(block);
		this.block = (TitleBarBlock) block;
		// gives the nav buttons access to the query results from the queryMgr
		if ("nav".equalsIgnoreCase(this.block.getRightButtonStyle())) {
			queryResults = AppResource.getQueryMgrWithDataSourcePath(this.block.getFeed()).getCurrentQueryResults();
		}

	}
}
