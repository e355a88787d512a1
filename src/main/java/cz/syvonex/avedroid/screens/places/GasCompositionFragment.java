/*
 * Shows the gas composition settings of one place: the compressibility type, a layout picked for
 * that type, and the component values. onActivityCreated wires the summary button and shows an
 * empty GasComposition. onRefresh fetches a DeviceGasComposition asynchronously and passes it to
 * updateUi. updateUi swaps the type's layout into layout_holder through getViewIdFor, then fills
 * whichever value fields exist. onInitialize must run before onRefresh, since it supplies
 * serverApi and place.
 */
package cz.syvonex.avedroid.screens.places;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.CompressibilityType;
import cz.syvonex.avedroid.models.devices.DeviceGasComposition;
import cz.syvonex.avedroid.models.devices.GasComposition;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

import java.util.HashMap;
import java.util.Map;

public class GasCompositionFragment extends Fragment implements IFragment
{
    private FragmentListener listener;
    private AveRestApi serverApi;
    private Place place;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.gas_composition_fragment, container, false);
    }

    public void onInitialize(AveRestApi serverApi, Place place)
    {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (listener != null)
            listener.onFragmentReady(this);

        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onCommand("showSummary");
            }
        });

        // display empty values
        final DeviceGasComposition composition = new DeviceGasComposition();
        // The empty composition needs non-null settings, or updateUi would return at once and show
        // nothing.
        composition.settings = new GasComposition();

        updateUi(composition);
    }

    @Override
    public void onRefresh()
    {
        listener.showProgressBar();

        serverApi.getGasCompositionAsync(place.Id, getActivity(), new RestApi.Callback<DeviceGasComposition>()
        {
            @Override
            public void success(DeviceGasComposition composition)
            {
                updateUi(composition);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception e)
            {
                e.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi(final DeviceGasComposition composition)
    {
        // Returns early for a missing response, missing settings, or a fragment with no activity.
        if (composition == null)
            return;

        final GasComposition settings = composition.settings;

        if (settings == null)
            return;

        final FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        try
        {
            // The title and its line are hidden when the type is NONE and shown for every other
            // type.
            final int visibility = settings.getCompressibilityType() != CompressibilityType.NONE
                    ? View.VISIBLE : View.GONE;

            activity.findViewById(R.id.title).setVisibility(visibility);
            activity.findViewById(R.id.title_line).setVisibility(visibility);

            int viewId = getViewIdFor(settings.getCompressibilityType());

            // A zero id, returned for NONE and any type not listed in getViewIdFor, leaves
            // layout_holder holding whatever it last held.
            if (viewId != 0)
            {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The view is inflated without a parent, so its layout params must be set
                // explicitly before it is added. The previous refresh's layout is removed first,
                // so only one copy is shown.
                View v = inflater.inflate(viewId, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout layout = activity.findViewById(R.id.layout_holder);
                layout.removeAllViews();
                layout.addView(v);
            }

            // Components are shown with Double.toString, so 0.5 shows as "0.5" and 0.0001 as
            // "1.0E-4"; the type uses the enum's toString.
            Map<Integer, String> m = new HashMap<Integer, String>()
            {
                {
                    put(R.id.compressibility_type, settings.getCompressibilityType().toString());

                    put(R.id.CO2, Double.toString(settings.CO2));
                    put(R.id.N2, Double.toString(settings.N2));
                    put(R.id.Superior, Double.toString(settings.Superior));
                    put(R.id.RealDensity, Double.toString(settings.RealDensity));
                    put(R.id.H2, Double.toString(settings.H2));
                    put(R.id.H2S, Double.toString(settings.H2S));
                    put(R.id.He, Double.toString(settings.He));
                    put(R.id.H2O, Double.toString(settings.H2O));
                    put(R.id.O2, Double.toString(settings.O2));
                    put(R.id.Ar, Double.toString(settings.Ar));
                    put(R.id.CO, Double.toString(settings.CO));
                    put(R.id.C1H4, Double.toString(settings.C1H4));
                    put(R.id.C2H6, Double.toString(settings.C2H6));
                    put(R.id.C3H8, Double.toString(settings.C3H8));
                    put(R.id.iC4H10, Double.toString(settings.iC4H10));
                    put(R.id.nC4H10, Double.toString(settings.nC4H10));
                    put(R.id.iC5H12, Double.toString(settings.iC5H12));
                    put(R.id.nC5H12, Double.toString(settings.nC5H12));
                    put(R.id.C6H14, Double.toString(settings.C6H14));
                    put(R.id.C7H16, Double.toString(settings.C7H16));
                    put(R.id.C8H18, Double.toString(settings.C8H18));
                    put(R.id.C9H20, Double.toString(settings.C9H20));
                    put(R.id.C10H22, Double.toString(settings.C10H22));
                }
            };

            for (int id : m.keySet())
            {
                // Ids with no matching view are skipped rather than failing, so the same map is
                // applied whatever layout is shown.
                TextView t = activity.findViewById(id);

                if (t != null)
                    t.setText(m.get(id));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a layout for each listed type. Any other value, NONE included, falls through to 0,
     * which updateUi treats as no layout.
     */
    private int getViewIdFor(CompressibilityType type)
    {
        switch (type)
        {
            case AGA892DC:
                return R.layout.gas_composition_aga_8_92_dc;

            case AGA8G1:
                return R.layout.gas_composition_aga_8_g1;

            case AGA8G2:
                return R.layout.gas_composition_aga_8_g2;

            case AGANX19:
                return R.layout.gas_composition_aga_nx_19;

            case AGANX19MOD:
                return R.layout.gas_composition_aga_nx_19_mod;

            case GOSTNX19MOD:
                return R.layout.gas_composition_gost_nx_19_mod;

            case SGERG88:
                return R.layout.gas_composition_sgerg_88;
        }

        return 0;
    }

    @Override
    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getTitle()
    {
        return R.string.gas_composition_fragment_title;
    }
}
