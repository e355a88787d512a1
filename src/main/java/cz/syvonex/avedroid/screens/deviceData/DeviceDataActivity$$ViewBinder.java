/*
 * Binds the four view fields of DeviceDataActivity from the layout through Butter Knife's Finder,
 * on top of the fields the parent binder already binds. Its InnerUnbinder clears those same fields
 * after the parent clears its own. bind relies on super.bind handing back an unbinder made by
 * createUnbinder, which is why that method is overridden here.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;
import cz.syvonex.avedroid.views.PatchedViewPager;

@SuppressWarnings("unchecked")
public class DeviceDataActivity$$ViewBinder<T extends DeviceDataActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // The cast expects the parent to return the object built by createUnbinder below, which
        // gives an InnerUnbinder.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
        View view;
        // findRequiredView fails when the id is absent from the layout, and castView fails when
        // the view has the wrong type; the quoted field name is used in those failure messages.
        view = finder.findRequiredView(source, R.id.truncate_data, "field 'truncateData'");
        target.truncateData = finder.castView(view, R.id.truncate_data, "field 'truncateData'");
        view = finder.findRequiredView(source, R.id.current_time, "field 'currentTime'");
        target.currentTime = finder.castView(view, R.id.current_time, "field 'currentTime'");
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.device_group_spinner, "field 'deviceGroupName'");
        target.deviceGroupName = finder.castView(view, R.id.device_group_spinner, "field 'deviceGroupName'");
        return unbinder;
    }

    @Override protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends DeviceDataActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        protected InnerUnbinder(T target) {
            super(target);
        }

        @Override protected void unbind(final T target) {
            super.unbind(target);

            // Clears exactly the four fields bind assigned, after the parent has cleared its own,
            // so the activity keeps no view references once unbound.
            target.truncateData = null;
            target.currentTime = null;
            target.viewPager = null;
            target.deviceGroupName = null;
        }
    }
}
