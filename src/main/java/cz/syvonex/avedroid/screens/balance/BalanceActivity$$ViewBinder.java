/*
 * Binds the balance screen's views onto the activity's fields after the base screen's own
 * bindings, and clears them again on unbind. bind lets the parent binder run first and build the
 * unbinder through createUnbinder. This class overrides createUnbinder so that the returned object
 * is its own InnerUnbinder. Each of the seven views is looked up by id and cast to its field's
 * type. The unbinder nulls the same seven fields after the parent has cleared its own.
 */
package cz.syvonex.avedroid.screens.balance;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;

@SuppressWarnings("ConstantConditions")
public class BalanceActivity$$ViewBinder<T extends BalanceActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because createUnbinder below returns this class's InnerUnbinder, so the
    // parent's bind hands back that type.
    InnerUnbinder<T> unbinder =
        (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    // Each view is fetched as required, so a layout lacking any of these ids makes binding fail
    // instead of leaving a field null; the quoted label names the field in that error.
    view = finder.findRequiredView(source, R.id.truncate_data, "field 'truncateData'");
    target.truncateData = finder.castView(view, R.id.truncate_data, "field 'truncateData'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'currentTime'");
    target.currentTime = finder.castView(view, R.id.current_time, "field 'currentTime'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.dealers, "field 'dealers'");
    target.dealers = finder.castView(view, R.id.dealers, "field 'dealers'");
    view = finder.findRequiredView(source, R.id.variables, "field 'variables'");
    target.variables = finder.castView(view, R.id.variables, "field 'variables'");
    view = finder.findRequiredView(source, R.id.mainDevices, "field 'mainDevices'");
    target.mainDevices = finder.castView(view, R.id.mainDevices, "field 'mainDevices'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'loadingOrEmptyView'");
    target.loadingOrEmptyView = finder.castView(view, R.id.empty_view, "field 'loadingOrEmptyView'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BalanceActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // Parent fields are cleared first, then this screen's; after this call the activity's view
      // fields are null.
      super.unbind(target);
      target.truncateData = null;
      target.currentTime = null;
      target.viewPager = null;
      target.dealers = null;
      target.variables = null;
      target.mainDevices = null;
      target.loadingOrEmptyView = null;
    }
  }
}
