/*
 * Builds one list row per Place showing its ids, device type, region, validation line, last-data
 * text, battery and time-window icons, and a status image. Tapping the status image toggles the
 * place's selection, stores its Id in itemToAnimate and swaps the image. The row background
 * reflects selection only when the row is built.
 */
package cz.syvonex.avedroid.screens.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.ReadStatus;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.List;

public class PlaceListAdapter extends AnimatedArrayAdapter<Place> {
    private final List<Place> places;

    public PlaceListAdapter(Context context, List<Place> values) {
        super(context, R.layout.places_list, values);
        this.places = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the place list are left to the base adapter's getView.
        if (position >= places.size())
            return super.getView(position, convertView, parent);

        Place place = places.get(position);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.places_list, parent, false);

        TextView placeId = view.findViewById(R.id.place_id);
        placeId.setText(place.PlaceId);

        TextView name = view.findViewById(R.id.place_name);
        name.setText(place.PlaceName);

        TextView deviceType = view.findViewById(R.id.place_device_type);
        deviceType.setText(place.DeviceType);

        TextView region = view.findViewById(R.id.place_region_name);
        region.setText(place.Region);

        final TextView dataIsValid = view.findViewById(R.id.place_data_validation);
        // The three validation values fill the format string and the result is trimmed. The line
        // is hidden when the data is not validated.
        dataIsValid.setText(String.format(context.getString(R.string.place_list_valid_info),
                place.ValidatedTill, place.ValidatedBy, place.ValidationNote).trim());

        if(!place.IsDataValidated)
            dataIsValid.setVisibility(View.GONE);

        ReadStatus rs = place.getReadStatus();

        // Defaults to the formatted LastData. For partially done or failed reads, the read
        // description is shown instead.
        String lastDataInfo = dateExtensions.toShortDateTimeString(place.LastData);
        switch (rs){
            case READING_PARTIALLY_DONE:
            case FAILURE:
                lastDataInfo = place.ReadDescription;
                break;
        }
        TextView lastDataView = view.findViewById(R.id.place_last_data);
        lastDataView.setText(lastDataInfo);

        if(place.isSelected) view.setBackgroundColor(selectedItemColor);

        ImageView bat = view.findViewById(R.id.battery_image_view);
        bat.setVisibility(place.HasBattery ? View.VISIBLE : View.GONE);
        if(place.HasBattery){
            int pic = R.drawable.battery;

            // Capacity picks the icon. Above 0 and below 50 gives the low icon, 50 up to below 80
            // gives the half icon, and 0, negatives or 80 and above keep the full icon; for
            // example, 65 gives the half icon.
            if(place.BatteryCapacity > 0 && place.BatteryCapacity < 50) {
                pic = R.drawable.battery_low;
            }
            if(place.BatteryCapacity >=50 && place.BatteryCapacity < 80){
                pic = R.drawable.battery_half;
            }
            bat.setImageResource(pic);
        }

        // With no time-windows icon shown, the battery icon's right margin drops to zero.
        if(!place.HasTimeWindows){
            RelativeLayout.LayoutParams batParams = (RelativeLayout.LayoutParams) bat.getLayoutParams();
            batParams.rightMargin = 0;
            bat.setLayoutParams(batParams);
        }

        view.findViewById(R.id.time_windows_image_view).setVisibility(place.HasTimeWindows ?
                View.VISIBLE: View.GONE);

        ImageView imgView = view.findViewById(R.id.place_list_image);

        updateItemImage(place, imgView);

        // The row position is stored on the image so the click handler can find its place.
        imgView.setTag(position);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    final Integer position = (Integer) view.getTag();
                    final Place place = places.get(position);
                    if (place==null) return;

                    place.isSelected = !place.isSelected;
                    itemToAnimate = place.Id;
                    updateItemImage(place,(ImageView)view);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    private void updateItemImage(final Place place, ImageView imgView) {
        int img = ReadStatus.getImage(place.getReadStatus());
        // A selected place shows the selection image instead of its read-status image.
        img = place.isSelected ? R.drawable.ic_item_selected : img;
        setImageResource(imgView, img, place.Id);
    }
}
