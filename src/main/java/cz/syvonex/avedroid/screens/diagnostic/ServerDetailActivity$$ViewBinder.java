/*
 * Butter Knife binder that fills and clears the viewPager field of ServerDetailActivity on top of
 * the base activity binder. bind runs the base binding first, then finds the view with id pager,
 * failing if it is absent, and casts it into the field. The inner unbinder calls the base unbind
 * and then sets the field to null.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.BaseActivity$$ViewBinder;
import cz.syvonex.avedroid.views.PatchedViewPager;

public class ServerDetailActivity$$ViewBinder<T extends ServerDetailActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ServerDetailActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Dropping the reference lets the pager view be released after unbinding.
      target.viewPager = null;
    }
  }
}
