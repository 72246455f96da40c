/*
 * Wraps one ImageView in a RelativeLayout, then positions and sizes the pair in layout units that
 * Const.dp scales to pixels. Both constructors rely on Const.context and call init, which builds
 * the inner ImageView before any setter touches it. setImage looks up a drawable by name and
 * attaches the child. Sizing goes through setSize, which stores the unscaled width and height so
 * that setWidth, setHeight and the parent-matching variants can reuse the other dimension. The
 * border methods replace this view's background with a GradientDrawable and keep it in bgShape.
 */
package com.welrolor.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrolor.wordsandmagic.R;
import com.welrolor.wordsandmagic.function.Const;

public class UIImageView extends RelativeLayout  {
    public static final ImageView.ScaleType FIT_CENTER = ImageView.ScaleType.FIT_CENTER;
    public static final ImageView.ScaleType FIT_XY = ImageView.ScaleType.FIT_XY;
    public static final ImageView.ScaleType FIT_START = ImageView.ScaleType.FIT_START;
    public static final ImageView.ScaleType FIT_END = ImageView.ScaleType.FIT_END;
    public static final ImageView.ScaleType CENTER_CROP = ImageView.ScaleType.CENTER_CROP;
    public static final ImageView.ScaleType CENTER = ImageView.ScaleType.CENTER;
    public static final ImageView.ScaleType CENTER_INSIDE = ImageView.ScaleType.CENTER_INSIDE;
    public static final ImageView.ScaleType MATRIX = ImageView.ScaleType.MATRIX;

    final String TAG = "UIImageView";

    Context context;
    GradientDrawable bgShape;

    /**
     * Unscaled layout units as passed to setSize, not pixels.
     */
    public float width,height;
    public ImageView image;
    public float imageWidth,imageHeight;
    public String name = "";
    public String target = "";
    public String message = "";
    public String imageFile  = "";
    int resId;

    public UIImageView(){
        super(Const.context);
        init();
    }
    public UIImageView(float x,float y,float width,float height){
        super(Const.context);
        init();
        moveTo(x, y);
        setSize(width,height);
    }

    /**
     * FIT_XY stretches the picture to fill the view until setScaleType changes it.
     */
    void init(){
        context =  Const.context;
        image = new ImageView(Const.context);
        image.setScaleType(FIT_XY);
    }

    /**
     * The ImageView is added on the first call; a later call only changes its picture.
     */
    public void setImage(String file){
        imageFile = file;
        // Resolves against this app's package; getIdentifier yields 0 when no drawable has that
        // name.
        resId = getResourceId(imageFile, "drawable");
        image.setImageResource(resId);
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (image.getParent() == null) addView(image);

    }
    /**
     * Records the image size and resizes the whole view to match it.
     */
    public void setImageSize(float w, float h){
        imageWidth = w;
        imageHeight = h;
        setSize(imageWidth, imageHeight);
    }
    public void setImageSizeContent(){
        int[] ret = getImageResourceSize();
        float w,h;
        // Uses a quarter of the bitmap's pixel size as layout units, so a 200x80 bitmap gives
        // 50x20, which setSize then scales with Const.dp; needs setImage to have run first.
        w = ret[0] * 0.25f;
        h = ret[1] * 0.25f;
        Log.v(TAG, "size :" + w + "," + h);
        setImageSize(w, h);
    }
    public void setSizeContent(){
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only works when the drawable is a BitmapDrawable.
     */
    public int[] getImageResourceSize() {
        // Reads the ImageView's current drawable, so a picture must already be set.
        Bitmap bitmap = ( (BitmapDrawable) image.getDrawable() ).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v(TAG, String.format("imageSize width:%d height:%d", width, height));
        return new int[]{ width, height };
    }

    public void setScaleType(ImageView.ScaleType type){
        image.setScaleType(type);
    }


    private int getResourceId(String filename, String type){
        return context.getResources().getIdentifier(filename, type, context.getPackageName() );
    }
    /**
     * Draws a 1-unit black stroke with rounded corners, then pads the content by 1 unit so the
     * image sits inside the stroke.
     */
    public void setBorder(){
        bgShape = new GradientDrawable();
        bgShape.setStroke((int) Const.dp(1), Colors.Black);
        bgShape.setCornerRadius(Const.dp(1.5f));
        bgShape.setCallback(null);
        // setBackground exists from API 16 (JELLY_BEAN) on; older devices need the deprecated
        // setBackgroundDrawable.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
            setBackgroundDrawable(bgShape);
        }else{
            setBackground(bgShape);
        }
        setPadding(1);
    }
    /**
     * Scales one unit value with Const.dp and applies it to all four sides.
     */
    public void setPadding(int size){
        int padding = (int) Const.dp(size);
        setPadding(padding, padding, padding, padding);
    }

    public void moveTo(float x, float y){
        setX(Const.dp(x));
        setY(Const.dp(y));
    }
    public void moveBy(float x, float y){
        // getX returns scaled pixels, so Const.px converts back before adding the offset; with a
        // total scale of 2, x 40 px becomes 20 units, plus 5 gives 25, and moveTo sets 50 px.
        float diff_x = Const.px(getX()) + x;
        float diff_y = Const.px(getY()) + y;
        moveTo(diff_x, diff_y );
    }
    public void setSize(float width,float height){
        this.width = width;
        this.height = height;
        // The scaled sizes are truncated to whole pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int) Const.dp( width ), (int) Const.dp( height ) );
        setLayoutParams(lp);
    }
    /**
     * Keeps the stored width and passes both values through setSize.
     */
    public void setHeight(float height){
        this.height = height;
        setSize(width, this.height);
    }
    public void setWidth(float width){
        this.width = width;
        setSize(this.width, height);
    }

    /**
     * Uses FrameLayout params for a FrameLayout parent, and leaves the stored width and height
     * unchanged.
     */
    public void setWidthParent(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Const.dp(height ) );
        setLayoutParams(lp);
    }
    public void setHeightParent(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( (int) Const.dp(width), FrameLayout.LayoutParams.MATCH_PARENT );
        setLayoutParams(lp);
    }
    public void setSizeParent(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        setLayoutParams(lp);
    }

    public void setImageBorder(){
        setBackgroundColor(Colors.White);
        setBackgroundResource(R.drawable.border_black);
        // mutate gives this view its own copy, so recolouring it leaves other users of
        // border_black unaffected; the cast requires that resource to be a GradientDrawable.
        bgShape = (GradientDrawable) getBackground().mutate();
        bgShape.setColor(Colors.White);

        Log.v(TAG, "setImageBorder called");
    }



}
