package cz.syvonex.avedroid.screens.home;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;

import java.util.StringTokenizer;

/**
 * Adapter for the home document list. Each row shows a title, a note split into two parts, and an
 * icon that may alternate.
 */
public class HomeListAdapter extends ArrayAdapter<HomeListItem> {
	
	private final Context context;
	private final HomeListItem[] values;
	/** Runs the icon animations; each row's current one is kept so that a redraw removes it. */
	private final Handler h = new Handler();
	private final Runnable[] animations;

	public HomeListAdapter(Context context, HomeListItem[] values) {
		super(context, R.layout.home_list, values);
		this.context = context;
		this.values = values;
		this.animations = new Runnable[values.length];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row: the animation of the row's earlier view is removed, and an
		// animating item starts a new one on the new row.
		View rowView = inflater.inflate(R.layout.home_list, parent, false);
		TextView textView = rowView.findViewById(R.id.home_list_label);
		HomeListItem item = values[position];
		textView.setText(item.Title);
		
		String noteText = item.Note;
		String noteTextExtended = "";
		// A note with exactly two ':'-separated tokens is split into a first part that keeps the
		// colon and a trimmed second part, e.g. "Online: 5" gives "Online:" and "5". Any other
		// token count shows the whole note in the first view.
		StringTokenizer st = new StringTokenizer(item.Note, ":");
		
		if (st.countTokens() == 2)
		{
			noteText = st.nextToken() + ":";
			noteTextExtended = st.nextToken().trim();			
		}
		
		TextView noteTextView = rowView.findViewById(R.id.home_list_note);
		TextView noteTextViewExtended = rowView.findViewById(R.id.home_list_note_extended);
		
		noteTextView.setText(noteText);
		noteTextViewExtended.setText(noteTextExtended);
		
		// Both note views are removed only when both parts are empty.
		if (TextUtils.isEmpty(noteText) && TextUtils.isEmpty(noteTextExtended))
		{
			noteTextView.setVisibility(View.GONE);
			noteTextViewExtended.setVisibility(View.GONE);
		}
		
		ImageView imageView = rowView.findViewById(R.id.home_list_image);			
		imageView.setImageResource(item.ImageResId);
		
		h.removeCallbacks(animations[position]);
		if (item.AnimateImage)
			animations[position] = startImageAnimation(imageView, item.ImageResId, item.SecondImageResId);
					
		return rowView;
	}

	/**
	 * Alternates the two images every 500 ms and reposts itself each time. The tag holds which
	 * image comes next; it starts false, so the first switch shows the second image. Gives the
	 * running animation, which the adapter's handler removes.
	 */
	public Runnable startImageAnimation(final ImageView imageView, final int imageResId, final int secondImageResId) {
	    imageView.setTag(false);
	    
	    Runnable animation = new Runnable() {
	        @Override
	        public void run() {
	        	Boolean isLeft = (Boolean) imageView.getTag(); 
	        	imageView.setImageResource(isLeft ? imageResId : secondImageResId);
	            imageView.setTag(!isLeft);
	            
	            h.postDelayed(this, 500);
	        }
	    };
	    h.postDelayed(animation, 500);
	    return animation;
	}

	/** Removes every row's animation, when the list gets a new adapter or the screen ends. */
	public void stopImageAnimations() {
		h.removeCallbacksAndMessages(null);
	}

}
