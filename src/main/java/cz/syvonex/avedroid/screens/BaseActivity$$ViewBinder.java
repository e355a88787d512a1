/*
 * Fills BaseActivity's shared view fields from whatever layout the activity has set, and gives
 * back an unbinder that clears them again. Each id is looked up as optional, so a view missing
 * from the layout leaves its field null instead of failing, and the found view is cast to the
 * field's type. createUnbinder is the hook through which a subclass binder supplies its own
 * unbinder, which also nulls the subclass's fields.
 */
package cz.syvonex.avedroid.screens;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cz.syvonex.avedroid.R;

/**
 * Binds the views that BaseActivity keeps. Every one is optional, since each screen's layout holds
 * only the views it uses; subclass binders call super.bind first and extend InnerUnbinder.
 */
public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.listView, null);
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findOptionalView(source, R.id.regions, null);
    target.regions = finder.castView(view, R.id.regions, "field 'regions'");
    view = finder.findOptionalView(source, R.id.progressBar, null);
    // progressBar is declared as a plain View, so the found view is stored without a cast.
    target.progressBar = view;
    view = finder.findOptionalView(source, R.id.textView, null);
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findOptionalView(source, R.id.radio_group, null);
    target.radioGroup = finder.castView(view, R.id.radio_group, "field 'radioGroup'");
    view = finder.findOptionalView(source, R.id.date_from_button, null);
    target.dateFromButton = finder.castView(view, R.id.date_from_button, "field 'dateFromButton'");
    view = finder.findOptionalView(source, R.id.date_to_button, null);
    target.dateToButton = finder.castView(view, R.id.date_to_button, "field 'dateToButton'");
    view = finder.findOptionalView(source, R.id.drawer_layout, null);
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    return unbinder;
  }

  /**
   * Subclass binders override this to return their own InnerUnbinder subclass, so that one unbind
   * call clears the fields of both levels.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BaseActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Being final keeps the null check and the clearing of target in every subclass: a second call
     * throws instead of touching a released activity.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overrides in subclass unbinders call super, so these base fields are cleared as well.
     */
    protected void unbind(T target) {
      target.listView = null;
      target.regions = null;
      target.progressBar = null;
      target.textView = null;
      target.radioGroup = null;
      target.dateFromButton = null;
      target.dateToButton = null;
      target.drawerLayout = null;
    }
  }
}
