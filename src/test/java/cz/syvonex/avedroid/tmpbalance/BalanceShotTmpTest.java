package cz.syvonex.avedroid.tmpbalance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.balance.BalanceActivity;
import cz.syvonex.avedroid.screens.dashboard.DashboardActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.AveServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalanceShotTmpTest {
    @Test
    public void shots() throws Exception {
        AveServer server = TestSupport.startServer();
        TestSupport.signIn("admin", "admin");
        shot(Robolectric.buildActivity(DashboardActivity.class).setup().get(), "/tmp/balance-notes/dashboard.png");
        BalanceActivity b = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        shot(b, "/tmp/balance-notes/overview.png");
        ((android.support.v4.view.ViewPager) b.findViewById(cz.syvonex.avedroid.R.id.pager)).setCurrentItem(1, false);
        shot(b, "/tmp/balance-notes/area.png");
        ((android.widget.ExpandableListView) b.getSupportFragmentManager().getFragments().get(1).getView().findViewById(cz.syvonex.avedroid.R.id.expandableListView)).expandGroup(0);
        ((android.widget.ExpandableListView) b.getSupportFragmentManager().getFragments().get(1).getView().findViewById(cz.syvonex.avedroid.R.id.expandableListView)).setSelection(4);
        shot(b, "/tmp/balance-notes/area2.png");
        server.stop();
    }

    private void shot(Activity activity, String path) throws Exception {
        TestSupport.settle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
