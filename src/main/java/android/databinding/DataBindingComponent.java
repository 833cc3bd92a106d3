package android.databinding;

/**
 * What the data-binding compiler generates beside the bindings: the component that would hand
 * out binding adapters. The app's layouts use none, so it has no methods.
 */
public interface DataBindingComponent {
}
