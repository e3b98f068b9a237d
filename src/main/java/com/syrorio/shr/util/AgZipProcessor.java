package com.syrorio.shr.util;

import com.syrorio.rt.util.AgByteBuffer;

import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class defines an instance which can be used to read and write zip packages.  This class relies on an
 * implementation of the <CODE>AgiZipFilter</CODE> interface in order to read.  When you want to write one
 * simply create an instance of the class talking to an output stream, create some entries (using the <CODE>createNewEntry</CODE>
 * method), then <CODE>close()</CODE> the instance  For specifics on this operation, 
 * see the Javasoft documentation on this subject.
 */
public class AgZipProcessor
{
   private ZipInputStream m_zin;
   private ZipOutputStream m_zout;
   /**
    * The entry being processed. getEntryDataBytes and copyEntryToOutputStream are meaningful only
    * while the filter callback handles it.
    */
   private ZipEntry m_currententry;

   /**
	* Creates a zip iterator instance.
	*
	* @param zin Stream used for as the input zip package.
	* @param zout Stream used for as the output zip package.
	*/
   public AgZipProcessor(ZipInputStream zin, ZipOutputStream zout)
   {
	  m_zin = zin;
	  m_zout = zout;
   }

   /**
	* Creates a input zip iterator instance.
	*
	* @param zin Stream to read zip entries from.
	*/
   public AgZipProcessor(ZipInputStream zin)
   {
	  this(zin, null);
   }

   /**
	* Creates a output zip iterator instance.
	*
	* @param zout Stream to write zip entries too.
	*/
   public AgZipProcessor(ZipOutputStream zout)
   {
	  this(null, zout);
   }

   /**
	* Close the streams and reset the processor.
	*/
   public void close()
   {
	  // Input close errors are ignored; an output close error is rethrown unchecked after the reset.
	  // Afterwards both streams are null, so the read and write methods
	  // return without doing anything.
	  Exception zouterr = null;
	  if (m_zin != null)
		 try { m_zin.close(); } catch(Exception e) {}
	  if (m_zout != null)
		 try { m_zout.close(); } catch(Exception e) { zouterr = e; }
	  m_zin = null;
	  m_zout = null;
	  m_currententry = null;
	  if (zouterr != null)
		 throw new RuntimeException(zouterr);
   }

   /**
	* Processes a zip file of entries.
	*
	* @param filter Filter used to determine whether to continue reading zip entries.
	* @param udata Userdata to be passed to the filter routine.
	* @exception Exception Thrown if processing fails.
	*/
   public void processZipFile(AgiZipFilter filter, Object udata) throws Exception
   {
	  // With no input stream the filter is never called.
	  if (m_zin == null) return;
	  while ((m_currententry = m_zin.getNextEntry()) != null)
	  {
		 try
		 {
			// Returning false stops processing; m_currententry still refers to that last entry.
			if (!filter.filterZipEntry(this, m_currententry, udata)) return;
		 }
		 finally
		 {
			// Runs even if the filter returns false or throws, so any unread entry data is skipped
			// and the stream sits at the next entry.
			m_zin.closeEntry();
		 }
	  }
   }

   /**
	* Return the current entrie's data bytes.
	*
	* @exception Exception Thrown if processing fails...
	* @returns AgByteBuffer byte buffer holding the current entry's data.
	*/
   public AgByteBuffer getEntryDataBytes() throws Exception
   {
	  // getSize is -1 when the archive does not record the size; the buffer then reads to the end
	  // of the entry.
	  int usize = (int)m_currententry.getSize();
	  if (usize != -1)
   		return new AgByteBuffer(m_zin, Math.max(0, usize));
	  return new AgByteBuffer(m_zin);
   }

   /**
	* Create a new entreis.  This does a compress or not.
	*
	* @param name Of the entry that is being created.
	* @param data Data for the entry that is being created.
	* @param date Most recent modification date for this instance.
	* @param compress Whether to compress the entry or not.
	* @exception Exception Thrown if entry creation fails.
	*/
   public void createNewEntry(String name, byte[] data, long date, boolean compress) throws Exception
   {
	  if (m_zout == null) return;
	  ZipEntry zoutentry = new ZipEntry(name);
	  // A date of 0 means the current time.
	  if (date == 0)
		 date = System.currentTimeMillis();
	  zoutentry.setTime(date);
	  // Size and CRC are set before writing because ZipOutputStream requires them for STORED
	  // entries and checks them against the data written.
	  zoutentry.setSize(data.length);
	  zoutentry.setMethod(compress ? m_zout.DEFLATED : m_zout.STORED);
	  zoutentry.setCrc(getCRC(data));
	  m_zout.putNextEntry(zoutentry);
	  m_zout.write(data, 0, data.length);
	  m_zout.closeEntry();
   }

   /**
	* Stream out the requested entry, using the same information that it had (except for any of the new
	* information passed in) Helper function...
	*
	* @param data The data that is to be associated with the zip entrie.
	* @param date The most recent modification date for this copy.
	* @exception Exception thrown if processing failure occurs.
	*/
   public void copyEntryToOutputStream(byte[] data, long date) throws Exception
   {
	  if (m_zout == null) return;
	  // Keeps the source name, method, extra field and comment. Size and CRC are recomputed from
	  // the new data, so the data may differ from the original.
	  ZipEntry zoutentry = new ZipEntry(m_currententry.getName());
	  if (date == 0)
		 date = new Date().getTime();
	  zoutentry.setTime(date);
	  zoutentry.setSize(data.length);
	  zoutentry.setMethod(m_currententry.getMethod());
	  zoutentry.setCrc(getCRC(data));
	  byte[] extra = m_currententry.getExtra();
	  if (extra != null)
		 zoutentry.setExtra(extra);
	  String comment = m_currententry.getComment();
	  if (comment != null)
		 zoutentry.setComment(comment);
	  m_zout.putNextEntry(zoutentry);
	  m_zout.write(data, 0, data.length);
	  m_zout.closeEntry();
   }

   /**
	* Stream out the requested entry, using the same information that it had.
	*
	* @exception Exception thrown if copying fails.
	*/
   public void copyEntryToOutputStream() throws Exception
   {
	  if (m_zout == null) return;
	  AgByteBuffer bbuf = getEntryDataBytes();
	  // Consumes the entry's remaining data, so the filter must not have read from it already. The
	  // original modification time is kept.
	  copyEntryToOutputStream(bbuf.toByteArray(), m_currententry.getTime());
   }

   private long getCRC(byte[] data) throws Exception
   {
	  CRC32 crc = new CRC32();
	  // Null data yields the CRC of empty input.
	  if (null != data)
		 crc.update(data, 0, data.length);
	  return crc.getValue();
   }
};
