// Stand-in for the data-binding runtime's ViewDataBinding (databinding-runtime is not served here):
// holds the root view, and re-runs the bindings on the main thread when an observed value changes.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ViewDataBinding {
    private final View root;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Observable.OnPropertyChangedCallback rebind = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            requestRebind();
        }
    };
    private Observable observed;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    public void executePendingBindings() {
        executeBindings();
    }

    /** Runs the bindings on the main thread, whichever thread the change came from. */
    protected void requestRebind() {
        mainHandler.post(this::executeBindings);
    }

    /** Observes one value at a time: the bindings run again whenever it reports a change. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observed != null) {
            observed.removeOnPropertyChangedCallback(rebind);
        }
        observed = observable;
        if (observable != null) {
            observable.addOnPropertyChangedCallback(rebind);
        }
        return true;
    }
}
