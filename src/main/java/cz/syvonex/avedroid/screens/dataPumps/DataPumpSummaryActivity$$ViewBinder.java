/*
 * Attaches the activity's brief-summary checkbox on top of the views bound by the base activity
 * binder, and clears that field again after the base fields on unbind. bind depends on
 * createUnbinder returning this class's InnerUnbinder, because it casts the parent's result to
 * that type.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;

public class DataPumpSummaryActivity$$ViewBinder<T extends DataPumpSummaryActivity> extends BaseActivity$$ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The base binder builds its unbinder through the overridden createUnbinder below, so this
    // cast matches the object it returns.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.data_pump_summary_brief_summary_checkbox, "field 'briefSummaryCheckBox'");
    // findRequiredView fails when the layout lacks this id, so the activity layout must contain
    // the checkbox.
    target.briefSummaryCheckBox = finder.castView(view, R.id.data_pump_summary_brief_summary_checkbox, "field 'briefSummaryCheckBox'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DataPumpSummaryActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      super.unbind(target);

      // Dropping the reference leaves the unbound activity without a stale checkbox view.
      target.briefSummaryCheckBox = null;
    }
  }
}
