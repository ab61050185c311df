package com.jaldelia.android;

/**
 * Resource identifiers.
 */
public final class R {

  private R() {}

  /**
   * Style resources.
   */
  public static final class style {
    public static int Theme_Jaldelia = 2131755644;

    private style() {}

  }

  /**
   * String resources.
   */
  public static final class string {
    public static int default_web_client_id = 2131689544;

    /** Application name
 **/
    public static int app_name = 2131689502;

    /** Firebase/Google Cloud Messaging sender ID.
 **/
    public static int gcm_defaultSenderId = 2131689554;

    /** Google API key for the Android app
 **/
    public static int google_api_key = 2131689555;

    /** Firebase/Google App ID.
 **/
    public static int google_app_id = 2131689556;

    /** Google Crash Reporting API key.
 **/
    public static int google_crash_reporting_api_key = 2131689557;

    /** Google Storage bucket of the Firebase project.
 **/
    public static int google_storage_bucket = 2131689558;

    /** Firebase project ID.
 **/
    public static int project_id = 2131689728;

    private string() {}

  }

  /**
   * XML resources.
   */
  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    private xml() {}

  }

  /**
   * Drawable resources.
   */
  public static final class drawable {
    public static int google_g_logo = 2131165337;

    public static int jaldelia_logo = 2131165436;

    private drawable() {}

  }
}
