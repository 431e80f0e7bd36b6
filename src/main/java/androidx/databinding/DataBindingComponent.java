package androidx.databinding;

/**
 * Holder of binding adapter instances. The layouts of this module use no instance binding
 * adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
