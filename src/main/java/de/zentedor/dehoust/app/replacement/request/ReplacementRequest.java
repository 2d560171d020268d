/*
 * Single shared request for the replacement-part service, built on the stored form from
 * ReplacementBase. The UI writes its inputs through the setters, adds photos, and calls sendEmail.
 * sendEmail builds a plain-text body from resource labels and the current field values, and
 * attaches only photos that resolve to existing files. Because getInstance caches the first
 * instance, the stored document is read once per process, and all callers share the same fields
 * and photo list.
 */
package de.zentedor.dehoust.app.replacement.request;

import android.content.Context;
import android.net.Uri;

import app.article.FileUtils;
import app.util.CollectionUtils;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.settings.SourceDataListener;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.replacement.base.ReplacementBase;
import de.zentedor.tools.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abbildung einer Anfrage zum Ersatzteil-Service
 */
public final class ReplacementRequest extends ReplacementBase {

  /**
   * Shared instance. It is created on the first getInstance call with that call's context and
   * reused afterwards, whatever context is passed.
   */
  private static ReplacementRequest instance;

  private ReplacementRequest(Context context) {
    super(context);
  }

  private String getString(Context context, int id) {
    return StringUtils.getResourceString(context, id);
  }

  public static ReplacementRequest getInstance(Context context) {
    if (instance == null) 
      instance = new ReplacementRequest(context);
    return instance;
  }

  public void sendEmail(Context context) {
    // Each line is a label resource followed directly by its value, e.g. the type label, then
    // getType(), then a newline. A null field is appended as the text null.
    String body = getString(context, R.string.ersatzteil_email_content_intro) +
                  getString(context, R.string.typen_bezeichnung) + getType() + "\n" +
                  getString(context, R.string.baujahr_einbaudatum) + getBuildYear() + "\n" +
                  getString(context, R.string.seriennummer) + getSerialNumber() + "\n" +
                  getString(context, R.string.stoerung_defekt) + getFault() + "\n" +
                  "\n\n" +
                  getString(context, R.string.bitte_um_rueckruf) + "\n" +
                  getString(context, R.string.tel) + " " + getPhone() + "\n" +
                  getString(context, R.string.name) + getCustomerName() + "\n" +
                  getString(context, R.string.bemerkung) + getRemarks() + "\n";

    List<File> attachments = new ArrayList<>();
    // Photos whose URI does not map to a file, or whose file is missing, are left out without
    // notice, so the mail may carry fewer attachments than getPhotos holds.
    for (Uri u : photos) {
      File f = FileUtils.uriToFileChecked(u);
      if (f != null && f.exists())
        attachments.add(f);
    }

    IntentLauncher.sendEmailWithFileList(context, getString(context, R.string.config_dehoust_string_mail_service), 
                                                  getString(context, R.string.ersatzteil_email_subject), 
                                                  body, false, attachments);
  }

  public void setBuildYear(String buildYear) {
    this.buildYear = buildYear;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public void setCustomerName(String customerName){
    this.customerName = customerName;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setFault(String fault) {
    this.fault = fault;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void addPhoto(Uri uri) {
    photos.add(uri);
  }

  /**
   * Returns true in every case, so refreshPhotos always builds the photo views with actions
   * allowed.
   */
  public boolean isPhotoAllowed() {
    return true;
  }

  /**
   * Asks FileUtils to delete the file behind the URI, with any permission request going through
   * host. When the listener fires, the URI is removed from photos by its index; the file and flag
   * given to the listener are not read.
   */
  public void attachPhoto(Uri uri, BaseActivity host) {
    File innerFile = FileUtils.uriToFileChecked(uri);
    // Datei löschen lassen und danach den Eintrag aus der Foto-Liste entfernen
    FileUtils.deleteFileWithRequest(host, innerFile, RequestCodes.permissionRequest, new SourceDataListener<File, Boolean>() {
      @Override
      public void accept(File file, Boolean flag) {
        CollectionUtils.removeAtOrNull(photos, CollectionUtils.indexOf(photos, uri));
      }
    });
  }

  public String getBuildYear() {
    return buildYear;
  }

  public String getRemarks() {
    return remarks;
  }

  public String getCustomerName() {
    return customerName;
  }

  /**
   * Returns the field itself, so callers that change the list change what is saved and mailed.
   */
  public List<Uri> getPhotos() {
    return photos;
  }

  public String getPhone() {
    return phone;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getFault() {
    return fault;
  }

  public String getType() {
    return type;
  }

}
