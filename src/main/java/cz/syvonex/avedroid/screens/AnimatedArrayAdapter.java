/*
 * A base ArrayAdapter whose row icons can change with a two-step animation instead of switching at
 * once. A subclass sets itemToAnimate to an item's id and then sends icon updates through
 * setImageResource. The matching row animates and the flag is cleared. When the animation ends,
 * the whole list is redrawn.
 */
package cz.syvonex.avedroid.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.List;

public class AnimatedArrayAdapter<E> extends ArrayAdapter<E> {
    protected final Context context;
    /**
     * Background that subclasses apply to rows whose item is selected.
     */
    protected final int selectedItemColor = Color.parseColor("#CFE9F3");
    protected final DateExtensions dateExtensions = new DateExtensions();

    public AnimatedArrayAdapter(Context context, int resource, List<E> items) {
        super(context, resource, items);
        this.context = context;
    }

    /**
     * Id of the single item whose next icon change is animated; -1 means none is pending.
     */
    protected int itemToAnimate = -1;

    /**
     * Animates only when id matches a pending itemToAnimate; with none pending (-1), every row,
     * including one whose own id is -1, gets its image set directly.
     */
    protected void setImageResource(ImageView imageView, int resourceId, int id) {
        if (id != itemToAnimate || itemToAnimate == -1)
            imageView.setImageResource(resourceId);
        else
            ImageViewAnimatedChange(context, imageView, resourceId);
    }

    public void ImageViewAnimatedChange(Context context, final ImageView imageView, int newImageResId) {
        // Cleared first so rows redrawn while the animation runs set their image directly rather
        // than starting a second animation.
        itemToAnimate = -1;

        final Bitmap newImage = BitmapFactory.decodeResource(context.getResources(), newImageResId);
        final Animation animOut = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        final Animation animIn = AnimationUtils.loadAnimation(context, R.anim.from_middle);

        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bitmap is decoded before either animation starts and is swapped in only when
                // the outgoing animation ends.
                imageView.setImageBitmap(newImage);
                animIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Redraws all rows after the incoming animation so that state changed by
                        // the click, such as a selection background, appears.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
                imageView.startAnimation(animIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(animOut);
    }


}
