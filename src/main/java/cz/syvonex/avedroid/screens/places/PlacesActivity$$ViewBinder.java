/*
 * Binds the show_terminated check box of a PlacesActivity to its showTerminated field after the
 * base activity binder has bound its own views. InnerUnbinder reverses this, nulling the field
 * after the base unbinder runs.
 */
package cz.syvonex.avedroid.screens.places;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;

public class PlacesActivity$$ViewBinder<T extends cz.syvonex.avedroid.screens.places.PlacesActivity> extends cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because createUnbinder below returns this class's InnerUnbinder, so
    // super.bind hands back that type.
    PlacesActivity$$ViewBinder.InnerUnbinder unbinder = (PlacesActivity$$ViewBinder.InnerUnbinder) super.bind(finder, target, source);

    target.showTerminated = finder.castView(finder.findRequiredView(source, R.id.show_terminated, "field 'showTerminated'"), R.id.show_terminated, "field 'showTerminated'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new PlacesActivity$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends cz.syvonex.avedroid.screens.places.PlacesActivity> extends cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Drops the activity's reference to the view bound above, once the base class has released
      // its own views.
      target.showTerminated = null;
    }
  }
}
