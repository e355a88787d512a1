/*
 * Binds the password-change layout's two edit texts and its OK and Cancel buttons into a
 * PasswordChangeActivity's public fields by resource id, casting each view to its field's type.
 * The returned InnerUnbinder keeps the target until unbind, which nulls all four fields and then
 * drops its reference to the target.
 */
package cz.syvonex.avedroid.screens.password;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cz.syvonex.avedroid.R;

public class PasswordChangeActivity$$ViewBinder<T extends PasswordChangeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView treats each view as mandatory, so a layout missing any of these ids makes
    // the bind fail, using the quoted field description in the error.
    view = finder.findRequiredView(source, R.id.oldPasswordEditText, "field 'oldPasswordEditText'");
    target.oldPasswordEditText = (EditText) finder.castView(view, R.id.oldPasswordEditText, "field 'oldPasswordEditText'");
    view = finder.findRequiredView(source, R.id.newPasswordEditText, "field 'newPasswordEditText'");
    target.newPasswordEditText = (EditText) finder.castView(view, R.id.newPasswordEditText, "field 'newPasswordEditText'");
    view = finder.findRequiredView(source, R.id.okButton, "field 'okButton'");
    target.okButton = (Button) finder.castView(view, R.id.okButton, "field 'okButton'");
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.cancelButton = (Button) finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PasswordChangeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against a second unbind, because the target reference is cleared after the first
      // call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable hook that resets only the four fields assigned in bind.
     */
    protected void unbind(T target) {
      target.oldPasswordEditText = null;
      target.newPasswordEditText = null;
      target.okButton = null;
      target.cancelButton = null;
    }
  }
}
