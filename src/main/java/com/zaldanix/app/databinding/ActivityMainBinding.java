package com.zaldanix.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldanix.app.MainVM;

/**
 * Binding of activity_main, in the form the data-binding compiler writes: it carries the vm
 * variable.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Set only through setVm, so getVm returns null until then.
   */
  protected MainVM mVm;

  protected ActivityMainBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  /**
   * Implementations store vm; the layout binds nothing from it.
   */
  public abstract void setVm(MainVM vm);

  public MainVM getVm() {
    return mVm;
  }
}
