/*
 * Finds the help screen's contact, feedback and privacy buttons by id in the constructor and
 * exposes them as final fields; with no observed values and an empty executeBindings, it never
 * updates them.
 */
package com.zaldanix.app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldanix.app.R;

/**
 * Binding of fragment_help: its three link buttons by id.
 */
public class FragmentHelpBindingImpl extends ViewDataBinding {
  public final Button contact;

  public final Button feedback;

  public final Button privacy;

  public FragmentHelpBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    contact = root.findViewById(R.id.contact);
    feedback = root.findViewById(R.id.feedback);
    privacy = root.findViewById(R.id.privacy);
  }

  @Override
  protected void executeBindings() {
  }
}
