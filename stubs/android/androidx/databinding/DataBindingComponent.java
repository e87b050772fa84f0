// Stand-in for the data-binding runtime's DataBindingComponent (databinding-runtime is not served
// here): the generated bindings pass it on; no binding adapters use it.
package androidx.databinding;

public interface DataBindingComponent {
}
