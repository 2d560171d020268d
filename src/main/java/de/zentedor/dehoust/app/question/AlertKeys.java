package de.zentedor.dehoust.app.question;

import app.util.StringUtils;

/**
 * ERROR_P_KEY equals the prefix PumpErrorAlert.report writes literally.
 */
public abstract class AlertKeys {

  /// key representing hardware errors
  public static final String HW_ERROR_KEY = StringUtils.toUpperCase("HWERROR");
  /// key representing pump errors
  public static final String ERROR_P_KEY = StringUtils.toUpperCase("ERRORP");

  }
