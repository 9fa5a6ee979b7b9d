package androidx.databinding;

/**
 * The data-binding compiler generates this interface for the app in a Gradle build, with one
 * getter per binding-adapter class. This SDK declares no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
