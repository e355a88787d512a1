/*
 * Builds one list row per profile, filling in name, description, connection type and a region name
 * looked up from the supplied region list, and lets the row icon act as a selection toggle. The
 * click handler reads the row's position from the icon's tag and flips that profile's isSelected
 * flag. It then records the profile id in itemToAnimate and swaps the icon through
 * updateItemImage, which passes the same id to setImageResource.
 */
package cz.syvonex.avedroid.screens.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.ArrayList;

public class ProfileListAdapter extends AnimatedArrayAdapter<Profile>
{
    /**
     * The same list object given to the base constructor; getView and the click handler index it
     * directly by position.
     */
    private final ArrayList<Profile> profiles;
    private final ArrayList<Region> regions;

    public ProfileListAdapter(Context context, ArrayList<Profile> profiles, ArrayList<Region> regions)
    {
        super(context, R.layout.profiles_list, profiles);

        this.profiles = profiles;
        this.regions = regions;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Profile profile = profiles.get(position);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.profiles_list, parent, false);

        TextView title = view.findViewById(R.id.profile_name);
        title.setText(profile.name);

        TextView subtitle = view.findViewById(R.id.profile_description);
        subtitle.setText(profile.description);

        TextView type = view.findViewById(R.id.profile_type);
        type.setText(profile.connectionTypeDescription);

        TextView region = view.findViewById(R.id.profile_region_name);
        region.setText(Region.getNameById(profile.regionId, regions));

        final ImageView imageView = view.findViewById(R.id.profile_image);

        // Only selected rows get a background colour; every row is freshly inflated, so an
        // unselected row keeps the layout's default.
        if(profile.isSelected)
            view.setBackgroundColor(selectedItemColor);

        updateItemImage(profile, imageView);
        // The click handler reads this tag to find which profile to toggle.
        imageView.setTag(position);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (Integer)view.getTag();
                Profile profile = profiles.get(position);

                if(profile == null)
                    return;

                profile.isSelected = !profile.isSelected;
                itemToAnimate = profile.id;

                updateItemImage(profile, (ImageView)view);
            }
        });

        return view;
    }

    private void updateItemImage(Profile item, ImageView imageView)
    {
        // Selected profiles show the check icon, all others the profile document icon.
        int imageId = item.isSelected ? R.drawable.ic_item_selected : R.drawable.ic_document_profiles;

        setImageResource(imageView, imageId, item.id);
    }
}
