/*
 * Binds the view with id pager to the activity's viewPager field after the base binder has bound
 * its own views, and on unbind clears that field after the base fields are cleared. The ViewPager
 * is required, so binding fails when the layout lacks it.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;

public class DataPumpDetailActivity$$ViewBinder<T extends DataPumpDetailActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends cz.syvonex.avedroid.screens.dataPumps.DataPumpDetailActivity> extends cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.viewPager = null;
    }
  }
}
