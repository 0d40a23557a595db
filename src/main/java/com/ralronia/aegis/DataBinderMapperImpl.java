package com.ralronia.aegis;

import android.util.SparseIntArray;

import w4.f_2;

public class DataBinderMapperImpl extends f_2 {
  static {
    // The array is built and dropped, so this block only forces class initialization.
    new SparseIntArray(0);
  }

  public DataBinderMapperImpl() {
    // Passes null to the superclass constructor.
    super(null);
  }

}
