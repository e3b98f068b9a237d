package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * This class provides a set of methods to created and query AgiMetaData
 * objects that conform to the format of Dataset definitions.
 * Dataset metadata is embedded into DataSet meta-data using the following format :
 * <pre>
 * &lt;DATASET _Table="Table1" Name="UserDataSet"&gt;
 *     &lt;DATASET Name="DS1" _UsesClause="SELECT ... )"&gt; &lt;/DATASET&gt;
 *     &lt;DATASET Name="DS2" _UsesClause="SELECT ... )"&gt; &lt;/DATASET&gt;
 * &lt;/DATASET&gt;
 * </pre>
 */
public final class DataSetMDHelper
{

  /**
   * This class does not need to be instantiated
   */
  private DataSetMDHelper() { }

  /**
   * Returns a new dataset metadata object
   * @param name Name of the dataset
   * @param tableName Name of table that this table "relates to"
   * @return New dataset metadata.
  */
  public static AgMetaData newDataSet(String name,String tableName)
  {
    AgMetaData md = new AgMetaData("DATASET");
    setName(md,name);
    setTableName(md,tableName);
    return md;
  }

  /**
   * Add a dataset to a UserDataSet metadata object.
   * @param md UserDatSet metadata object
   * @param dsmd DataSet metadata object
   * @param dssmd DataSet source metadata object
  */
  public static void addDataSet(AgMetaData md,AgMetaData dsmd,AgMetaData dssmd)
  {
    // The description object is attached directly to md, while the dataset itself goes under the
    // grouping DATASET child, so md holds both side by side.
    addDataSetDesc(md,dssmd);
    addDataSet(md,dsmd);
  }

  /**
   * Returns an enumeration of Dataset metadata objects inside the
   * UserDataSet metadata object
   * @param md UserDatSet metadata object
   * @return Enumeration
  */
  public static Enumeration getDataSets(AgMetaData md)
  {
    // Only the first DATASET child of md is the grouping node; datasets are read from its
    // children.
    AgMetaData list = md.findChildIgnoreCase("DATASET",null,null);
    if(list == null)
      return(new MetaDataTypeEnumeration());
    // An empty enumeration is returned instead of null so callers can loop without a null check.
    return(new MetaDataTypeEnumeration(list,"DATASET",false,false,true));
  }

  /**
   * Returns a DataSet metadata object, optionally idenified by a unique name.
   * If no name is specified then the first one is returned.
   * @param md UserDatSet metadata object
   * @param dsname DataSet description name of the desired DataSet.
   * @param exact Exact match on name?
   * @return AgMetaData
  */
  public static AgMetaData findDataSet(AgMetaData md,String dsname,boolean exact)
  {
    AgMetaData list = getDataSetsMeta(md);
    if(list == null)
      return(null);
    // With no name, the first DATASET child of the grouping node is returned.
    if(dsname == null)
      return(list.findChildIgnoreCase("DATASET",null,null));
    return(list.findChild("DATASET","Name",dsname,false,exact));
  }

  /**
   * Returns a DataSet description metadata object
   * @param md UserDatSet metadata object
   * @param dsname DataSet description name of the desired DataSet.
   * @param exact Exact match on name?
   * @return AgMetaData
  */
  public static AgMetaData findDataSetDesc(AgMetaData md,String dsname,boolean exact)
  {
    // Any child type matches here because the element name is null; only the Name attribute is
    // compared.
    return(md.findChild(null,"Name",dsname,false,exact));
  }

  /**
   * Set table name property(_Table) of metadata object
   * @param md UserDataSet metadata objec tot set
   * @param tableName Name of table that the dataset "relates to"
   */
  public static void setTableName(AgMetaData md,String tableName)
  {
    md.setValue("_Table",tableName);
  }

  /**
   * Get table name property (_Table) of metadata object
   * @param md UserDataSet metadata objec the name
   * @return Name of table that the dataset "relates to"
   */
  public static String getTableName(AgMetaData md)
  {
    return(md.getStringValue("_Table",null));
  }

  /**
   * Set name property(Name) of metadata object
   * @param md UserDataSet metadata objec tot set
   * @param name Name of the dataset
   */
  public static void setName(AgMetaData md,String name)
  {
    md.setValue("Name",name);
  }

  /**
   * Get name property (Name) of metadata object
   * @param md UserDataSet metadata objec the name
   * @return Name of the dataset
   */
  public static String getName(AgMetaData md)
  {
    return(md.getStringValue("Name",null));
  }

  //--------------- Private Helper Methods ------------------------//

  private static AgMetaData getDataSetsMeta(AgMetaData md)
  {
    return(md.findChildIgnoreCase("DATASET",null,null));
  }

  /**
   * Unlike findDataSetDesc, this lookup uses the three-argument findChild with no exact flag.
   */
  private static AgMetaData getDataSetDescMetaData(AgMetaData md,String name)
  {
    return(md.findChild(null,"Name",name));
  }

  private static void addDataSetDesc(AgMetaData md,AgMetaData child)
  {
    md.addChild(child);
  }

  private static void addDataSet(AgMetaData md,AgMetaData child)
  {
    AgMetaData gp = getDataSetsMeta(md);
    // The grouping DATASET node is created on first use, so a UserDataSet gains it only when the
    // first dataset is added.
    if(gp == null)
    {
      gp = new AgMetaData("DATASET");
      md.addChild(gp);
    }
    gp.addChild(child);
  }

} // DataSetMDHelper
