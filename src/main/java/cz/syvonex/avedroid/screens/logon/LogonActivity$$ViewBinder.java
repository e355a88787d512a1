/*
 * Wires the logon screen's three views into a LogonActivity's public fields and returns an
 * unbinder that clears them again. bind looks up each view by resource id in the source, casts it
 * to the field's type and assigns it. The returned InnerUnbinder holds the target until unbind
 * nulls the same three fields.
 */
package cz.syvonex.avedroid.screens.logon;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cz.syvonex.avedroid.R;

public class LogonActivity$$ViewBinder<T extends LogonActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.loginEditText, "field 'userName'");
    target.userName = (EditText) finder.castView(view, R.id.loginEditText, "field 'userName'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'password'");
    target.password = (EditText) finder.castView(view, R.id.passwordEditText, "field 'password'");
    view = finder.findRequiredView(source, R.id.loginButton, "field 'loginButton'");
    target.loginButton = (Button) finder.castView(view, R.id.loginButton, "field 'loginButton'");
    return unbinder;
  }

  /**
   * Subclasses may override this to return an unbinder that also clears fields of their own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LogonActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call fails here, because target is set to null after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.userName = null;
      target.password = null;
      target.loginButton = null;
    }
  }
}
