/*
 * Connects SystemEventsActivity's radioGroup and eventId fields to the views with ids radio_group
 * and eventId, after the base binder has bound BaseActivity's views. Unbinding clears these two
 * fields after the base fields.
 */
package cz.syvonex.avedroid.screens.systemEvents;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class SystemEventsActivity$$ViewBinder<T extends SystemEventsActivity> extends BaseActivity$$ViewBinder<T> {

  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;

    // findRequiredView fails with the quoted field description if the view is missing, so both
    // views must exist in the layout.
    view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radio_group, "field 'radioGroup'");

    view = finder.findRequiredView(source, R.id.eventId, "field 'eventId'");
    target.eventId = finder.castView(view, R.id.eventId, "field 'eventId'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }


  protected static class InnerUnbinder<T extends SystemEventsActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // The base fields are released first, then this class's two.
      super.unbind(target);

      target.radioGroup = null;
      target.eventId = null;
    }
  }
}
