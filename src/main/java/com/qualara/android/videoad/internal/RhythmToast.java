package com.qualara.android.videoad.internal;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class RhythmToast extends Toast {

    /**
     * Milliseconds, as postDelayed expects: 7.5 seconds.
     */
    private static final long MAX_TOAST_TIME = 7500;

    public RhythmToast(Context ctx) {
        super(ctx);
    }

    /**
     * Make a standard toast that just contains a text view, positioned with the given gravity and offsets.
     * 
     * @param context The context to use.
     * @param text The text to show.
     * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
     * @param x x offset of the toast
     * @param y y offset of the toast
     * @param gravity Gravity used to position the toast
     */
    public static Toast makeText(Context context, CharSequence text, int duration, int x, int y, int gravity) {
        Toast toast = makeText(context, text, duration);
        // The offsets are in pixels, relative to the position that gravity chooses.
        toast.setGravity(gravity, x, y);
        return toast;
    }

    /**
     * Make a standard toast with a string resource, positioned with the given gravity and offsets.
     * 
     * @param context The context to use.
     * @param resId The resource ID of the string resource to use.
     * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
     * @param x x offset of the toast
     * @param y y offset of the toast
     * @param gravity Gravity used to position the toast
     */
    public static Toast makeText(Context context, int resId, int duration, int x, int y, int gravity) {
        Toast toast = makeText(context, resId, duration);
        toast.setGravity(gravity, x, y);
        return toast;
    }


    /**
     * Make a centered toast with a string resource that is cancelled after MAX_TOAST_TIME. (Doesn't call Toast.show())
     * 
     * @param context The context to use.
     * @param resId The resource id of the string resource to use.
     * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
     */
    public static Toast makeCenteredText(Context context, final int resId, final int duration) {
        // The cancel timer starts here, when the toast is built, not when show() is called. A
        // toast shown later gets less than 7.5 seconds on screen.
        final Toast t = makeText(context, resId, duration, 0,0,Gravity.CENTER);
        
        t.getView().postDelayed(new Runnable()
        {
            public void run()
            {
                // Hides the toast if it is showing, or drops it from the queue if it has not
                // appeared yet.
                t.cancel();
            }
        }, MAX_TOAST_TIME);
        return t;
    }

    /**
     * Make a centered toast with the given text that is cancelled after MAX_TOAST_TIME. (Doesn't call Toast.show())
     * 
     * @param context The context to use.
     * @param text The text to show.
     * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
     */
    public static Toast makeCenteredText(Context context, final CharSequence text, final int duration) {
        final Toast t = makeText(context, text, duration, 0,0,Gravity.CENTER);
        // Same timing rule as the resource-id variant: the 7.5 seconds count from creation.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                t.cancel();
            }
        }, MAX_TOAST_TIME);
        return t;
    }
    
    
    
    
}
