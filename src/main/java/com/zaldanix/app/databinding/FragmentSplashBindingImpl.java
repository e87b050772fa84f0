/*
 * Binds the splash screen's loading indicator to a SplashVM: setVm stores the view model and
 * requests a rebind, and executeBindings then sets the indicator's visibility from it.
 */
package com.zaldanix.app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldanix.app.R;
import com.zaldanix.app.SplashVM;

/**
 * Binding of fragment_splash: the loading indicator shows while vm.shouldShowLoading is true.
 */
public class FragmentSplashBindingImpl extends ViewDataBinding {
  public final ProgressBar loading;

  private SplashVM mVm;

  public FragmentSplashBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    loading = root.findViewById(R.id.loading);
  }

  public void setVm(SplashVM vm) {
    mVm = vm;
    updateRegistration(0, vm);
    // Schedules executeBindings instead of running it at once.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // A null view model or a null flag both hide the indicator, since Boolean.TRUE.equals treats
    // null as false.
    boolean showLoading = mVm != null && Boolean.TRUE.equals(mVm.getShouldShowLoading());
    loading.setVisibility(showLoading ? View.VISIBLE : View.GONE);
  }
}
