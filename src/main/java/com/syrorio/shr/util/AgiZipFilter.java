package com.syrorio.shr.util;

import java.util.zip.ZipEntry;

/**
 * This interface defines an instance of a filter used to process zip entries.
 */
public interface AgiZipFilter
{
   /**
    * This method defines a callback used for when a zip processor has not reached the end of the available zip entries ready for reading.
    * The first argument is the processor that is reading the entries.
    *
    * @param processor The AgZipProcessor instance tied to this filter.
    * @param zipEntry The present entry retrieved by the processor instance.
    * @param udata User data passed through from the processor.
    * @return True if the zip processing should continue, false if it shouldn't.
    * @exception Exception Representing any error that occurs...
    */
   public boolean filterZipEntry(AgZipProcessor processor, ZipEntry zipEntry, Object udata) throws Exception;
};
