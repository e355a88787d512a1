/*
 * Extends the base activity binder so that binding also looks up the no_data view into noDataView.
 * Unbinding clears that field after the base unbinder has run.
 */
package cz.syvonex.avedroid.screens.reading;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;

public class ReadingActivity$$ViewBinder<T extends ReadingActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ReadingActivity$$ViewBinder.InnerUnbinder unbinder = (ReadingActivity$$ViewBinder.InnerUnbinder) super.bind(finder, target, source);

    View view;
    // Looks up the required no_data view; the quoted field name is what the lookup error reports
    // if the layout lacks that id.
    view = finder.findRequiredView(source, R.id.no_data, "field 'noDataView'");
    target.noDataView = view;

    return unbinder;
  }

  @Override protected ReadingActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(
      T target) {
    return new ReadingActivity$$ViewBinder.InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReadingActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.noDataView = null;
    }
  }
}
