package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
An AgoObjectInputStream that resolves classes through the supplied class loader.
*/
public class AgoObjectInputStreamWithLoader extends AgoObjectInputStream {
  public AgoObjectInputStreamWithLoader(InputStream in, ClassLoader l) throws IOException, StreamCorruptedException {
    super(in, l);
  }
}
