package com.ralronia.aegis;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

// Abstract: the mapper's binding lookups take the app's generated DataBindingComponent, and the SDK
// has no data-bound layouts, so nothing looks up a binding through this class.
public abstract class DataBinderMapperImpl extends DataBinderMapper {
  static {
    // The array is built and dropped, so this block only forces class initialization.
    new SparseIntArray(0);
  }

  public DataBinderMapperImpl() {
    super();
  }

}
