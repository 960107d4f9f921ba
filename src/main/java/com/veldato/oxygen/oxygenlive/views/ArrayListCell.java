/*
 * Builds one row of a text list: a label, optional left and right images, and an optional
 * disclosure indicator shown either as an image or as text. An adapter calls initUI once, when the
 * row is first inflated, to apply sizes, fonts and tap listeners. It then calls updateDisplay each
 * time the row is bound to a position, which swaps the images and the label text. Each image view
 * stores the bound position, and a tap on one looks up the Setting at that position and sends it a
 * named event along with the hosting activity.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;

import java.util.List;

public class ArrayListCell extends LinearLayout
{
  /**
   * Settings indexed by row position; when this is null, initUI attaches no tap listeners, so
   * handleTap is only reached when a list is present.
   */
  private List<Setting> mSettings;
  /**
   * Each listener casts the tapped view to ESImageView and passes a fixed event name; the position
   * stored on that view decides which setting receives the event.
   */
  protected View.OnClickListener leftImgClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick( View v )
    {
      handleTap( (ESImageView) v, "tapLeft" );
    }
  };
  protected View.OnClickListener disclosureClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick( View v )
    {
      handleTap( (ESImageView) v, "tapDisclosure" );
    }
  };
  protected View.OnClickListener rightImgClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick( View v )
    {
      handleTap( (ESImageView) v, "tapRight" );
    }
  };


  public ArrayListCell( Context context )
  {
    super( context );
  }


  public ArrayListCell( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }


  /**
   * Called once per newly inflated row; the row height comes from config, and a maxLines of 0 or
   * less leaves the label's own line limit unchanged.
   */
  public void initUI( List<Setting> settings, ESArrayListAdapter.ListCellConfig config, FontSpec fontSpec, boolean showDisclocureIndicator, String disclosureIndicatorImg, int maxLines )
  {
    mSettings = settings;

    setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, config.getCellHeight() ) );

    TextView label = findViewById( R.id.textlist_label );

    if ( maxLines > 0 )
      label.setMaxLines( maxLines );

    if ( fontSpec != null )
    {
      label.setTextSize( fontSpec.getPointSize() );
      label.setTypeface( fontSpec.getTypeface(), fontSpec.getStyle() );
      // A font color of 0 is treated as unset and replaced by black.
      label.setTextColor( ( fontSpec.getColor() == 0 ) ? Color.BLACK : fontSpec.getColor() );
    }

    // Setup Disclosure Indicator
    if ( showDisclocureIndicator )
    {
      // disclosureIndicatorImg must be non-null when the indicator is shown; an empty path falls
      // back to the text indicator instead of the image.
      if (disclosureIndicatorImg.length() > 0)
      {
        ESImageView disclosureImage = (ESImageView) findViewById( R.id.disclosure_indicator_img );
        if ( mSettings != null )
          disclosureImage.setOnClickListener( disclosureClickListener );

        disclosureImage.setVisibility( View.VISIBLE );
        disclosureImage.setImagePathAndDisplay( disclosureIndicatorImg, "scale", null );
      }
      else
      {
        findViewById( R.id.disclosure_indicator_txt ).setVisibility( View.VISIBLE );
      }
    }

    // Both side images get the same listener rule and sizing here; whether each one is visible is
    // decided later, per position, in updateImg.
    ESImageView imgView = findViewById( R.id.textlist_left_imgview );
    if ( mSettings != null )
      imgView.setOnClickListener( leftImgClickListener );
    setImageConfig( imgView, config );

    imgView = findViewById( R.id.textlist_right_imgview );
    if ( mSettings != null )
      imgView.setOnClickListener( rightImgClickListener );
    setImageConfig( imgView, config );

  }


  /**
   * Each side image is sized from its own configured width, shrunk by a margin on each side. For
   * example, width 60 and margin 5 give 50. The parent must be a LinearLayout for the margin cast.
   */
  private void setImageConfig( ESImageView imageView, ESArrayListAdapter.ListCellConfig config )
  {
    int imageWidth = ( imageView.getId() == R.id.textlist_right_imgview ) ? config.getRightImageWidth() : config.getLeftImageWidth();
    imageView.setCustomWidth( imageWidth - config.getImageMarginWidth() * 2 );
    // Height example: a cell of 50 with a vertical margin of 5 gives an image 40 high.
    imageView.setCustomHeight( config.getCellHeight() - config.getImageMarginHeight() * 2 );
    LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
    lp.setMargins( config.getImageMarginWidth(), config.getImageMarginHeight(), config.getImageMarginWidth(), config.getImageMarginHeight() );
  }


  private void handleTap( ESImageView imgView, String event )
  {
    // getPosition returns the value last stored by updateDisplay, so a tap resolves to the setting
    // of the row currently bound to this recycled cell.
    Setting setting = mSettings.get( imgView.getPosition() );
    // The context must be an AppViewControllerActivity, or this cast throws.
    setting.handleEvent( (AppViewControllerActivity) getContext(), event );
  }


  /**
   * Called on every bind; the disclosure image gets the position even when it is hidden, so a tap
   * on it targets the right setting.
   */
  public void updateDisplay( String leftImg, String label, String rightImg, int position )
  {
    ( (ESImageView) findViewById( R.id.disclosure_indicator_img ) ).setPosition( position );
    updateImg( (ESImageView) findViewById( R.id.textlist_left_imgview ), leftImg, position );
    updateImg( (ESImageView) findViewById( R.id.textlist_right_imgview ), rightImg, position );

    ( (TextView) findViewById( R.id.textlist_label ) ).setText( label );
  }


  private void updateImg( ESImageView imgView, String imgPath, int position )
  {
    imgView.setPosition( position );
    // A null or empty path hides the view with GONE, so it takes no space in the row.
    if ( TextUtils.isEmpty( imgPath ) )
    {
      imgView.setVisibility( View.GONE );
    }
    else
    {
      imgView.setImagePathAndDisplay( imgPath, "scale", null );
      imgView.setVisibility( View.VISIBLE );
    }
  }

}
