// Replaces the root data-binding mapper that the Android Gradle plugin generates for an app with data binding;
// DataBindingUtil loads it, and it hands layouts to the app's mapper (which brings in its dependencies' mappers).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, so only code in androidx.databinding can create it.
   */
  DataBinderMapperImpl() {
    addMapper(new com.zenvelia.hummart.DataBinderMapperImpl());
  }
}
