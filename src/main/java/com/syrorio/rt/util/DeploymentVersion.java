package com.syrorio.rt.util;

/**
 *
 * Stores and reads the deployment version kept in metadata.
 * 
 */
public class DeploymentVersion {
  
  /**
   * 4.0 EAR 1.2 deployment.
   */
  public static final String SRV40EAR12 = "40EAR12";

  /**
   * 4.0 EAR deployment.
   */
  public static final String SRV40EAR = "40EAR";

  /**
   * 4.0 EJB 1.1 deployment.
   */
  public static final String SRV40EJB11 = "40EJB11";

  /**
   * 4.0 EJB deployment.
   */
  public static final String SRV40EJB = "40EJB";

  /**
   * Sets the deployment version in the metadata.
   * 
   * @param meta
   * @param deployment
   */
  public static void setDeploymentVersion(AgMetaData meta, String deployment) {
    // Reader and writer must use the same "DeploymentVersion" key.
    meta.setValue("DeploymentVersion", deployment);
  }

  /**
   * Returns the deployment version from the metadata, or null if there is none.
   * @param meta the metadata to read from; may be null.
   */
  public static String getDeploymentVersion(AgMetaData meta) {
    if (null == meta) {
        return null;
    }
    String rval;
    // Also returns null when the key is absent.
    rval = meta.getStringValue("DeploymentVersion", null);
    return rval;
  }


}
