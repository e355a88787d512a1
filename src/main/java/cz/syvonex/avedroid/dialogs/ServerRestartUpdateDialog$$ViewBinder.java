/*
 * Binds ServerRestartUpdateDialog's options, planned and comment fields to the views with matching
 * ids under the given source, and returns an unbinder that sets them back to null.
 * findRequiredView fails when an id is missing, and castView converts each view to its field's
 * type.
 */
package cz.syvonex.avedroid.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cz.syvonex.avedroid.R;

public class ServerRestartUpdateDialog$$ViewBinder<T extends ServerRestartUpdateDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The fields are assigned directly, so they must not be private in the target class.
    target.options = finder.castView(finder.<View>findRequiredView(source, R.id.options, "field 'options'"), R.id.options, "field 'options'");
    target.planned = finder.castView(finder.<View>findRequiredView(source, R.id.planned, "field 'planned'"), R.id.planned, "field 'planned'");
    target.comment = finder.castView(finder.<View>findRequiredView(source, R.id.comment, "field 'comment'"), R.id.comment, "field 'comment'");
    return unbinder;
  }

  /**
   * Subclasses can override this hook to supply an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ServerRestartUpdateDialog> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works once. A second call throws because the target has already been cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.options = null;
      target.planned = null;
      target.comment = null;
    }
  }
}
