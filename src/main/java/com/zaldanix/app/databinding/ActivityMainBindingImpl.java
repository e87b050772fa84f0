package com.zaldanix.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.zaldanix.app.MainVM;

/**
 * activity_main binds no view to vm, so there is nothing to execute.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Zero observed fields: changes inside vm never trigger a rebind.
    super(bindingComponent, root, 0);
  }

  @Override
  public void setVm(MainVM vm) {
    mVm = vm;
  }

  @Override
  protected void executeBindings() {
  }
}
