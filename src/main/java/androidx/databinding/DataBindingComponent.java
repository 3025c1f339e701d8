// Replaces the DataBindingComponent interface that the Android Gradle plugin generates for an app with data binding;
// the app's layouts use only static binding adapters, so it has no members.
package androidx.databinding;

/**
 * Kept empty; generated bindings and DataBindingUtil still take it as a parameter type.
 */
public interface DataBindingComponent {
}
