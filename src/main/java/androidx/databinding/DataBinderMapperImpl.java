package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates by this name. It delegates to the mapper of this module.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zendetor.auth.DataBinderMapperImpl());
  }
}
