/*
 * Looks up the drawer button, connection button and status text once, in the constructor, and
 * exposes them as final fields; it observes nothing and executeBindings is empty, so it never
 * changes the views itself.
 */
package com.zaldanix.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldanix.app.R;

/**
 * Binding of fragment_connection: its views by id; ConnectionVM sets them up itself.
 */
public class FragmentConnectionBindingImpl extends ViewDataBinding {
  public final Button drawerButton;

  /**
   * Typed as a plain View; ConnectTest checks its background drawable, not a label.
   */
  public final View connectionButton;

  public final TextView connectionText;

  public FragmentConnectionBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    drawerButton = root.findViewById(R.id.drawer_button);
    connectionButton = root.findViewById(R.id.connection_button);
    connectionText = root.findViewById(R.id.connection_text);
  }

  @Override
  protected void executeBindings() {
  }
}
