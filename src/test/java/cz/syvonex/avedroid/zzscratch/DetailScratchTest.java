package cz.syvonex.avedroid.zzscratch;

import android.view.LayoutInflater;
import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScratchTest {
    @Test
    public void inflate() throws Exception {
        int[] ids = {R.layout.place_detail, R.layout.place_overview_fragment, R.layout.device_parameters_fragment, R.layout.reading_parameters_fragment,
            R.layout.last_reading_fragment, R.layout.gas_composition_fragment, R.layout.gas_composition_aga_8_92_dc, R.layout.call_statistic_fragment,
            R.layout.battery_fragment, R.layout.time_windows_fragment, R.layout.time_windows_list, R.layout.actual_values_fragment, R.layout.actual_values_list, R.layout.custom_marker_view};
        android.content.Context c = new android.view.ContextThemeWrapper(AveDroidApplication.getContext(), R.style.AppTheme);
        for (int k = 0; k < ids.length; k++) { int id = ids[k]; for (int n = 0; n <= k; n++)
            LayoutInflater.from(c).inflate(id, null);
        }
    }
}
