/*
 * Builds Android intents for dialing, SMS, maps, calendar events, contact inserts, email, PDF and
 * video viewing, image picking and camera capture, and starts them. Most launches go through
 * startIntentSafely, which prefers the hosting Activity, adds FLAG_ACTIVITY_NEW_TASK otherwise,
 * and turns a launch failure into a log entry, a toast and a false result. Flows that need
 * permissions ask the BaseActivity first and continue inside a listener, giving the caller a Uri
 * through a ValueCallback or a result through handleResult. Photo files come from one shared
 * storage location. The camera path depends on call order: startCameraIntent writes into a temp
 * file that createCameraUri later reads back.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import app.article.ContactList;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.PermissionUtils;
import app.article.ResourceRef;
import app.settings.StorageLocation;
import app.settings.ValueCallback;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides methods to open activities using intents and to handle permissions.
 * These methods also parse URIs and add required flags.
 */
public final class IntentLauncher {

    /**
     * Storage location for every photo file made here: the camera temp file, the timestamped
     * camera copies, and the permission sets requested for them.
     */
    private static final StorageLocation photoStorage = StorageLocation.stExternalFiles_DCIM;
    /**
     * Refers to the same StorageLocation as photoStorage. requestPickedUri asks for its
     * permissions through this name.
     */
    private static final StorageLocation photoStorageAlias = photoStorage;


    /**
     * Returns false if the settings screen could not be started. Failures are caught and shown,
     * not thrown.
     */
    public static final boolean openLocationSettings(Context context) {
        return startIntentSafely(context, createLocationSettingsIntent());
    }

    public static final boolean openPdf(Context context, Uri uri, boolean streamData) {
        // Passing the MIME type makes the viewer chooser list only PDF handlers. When streamData
        // is true, read and write grants are added so an external app can open a content Uri.
        return viewWithType(context, uri, "application/pdf", streamData);
    }

    public static final boolean openPdfFile(Context context, File file) {
        // Uses streamData true because FileUtils.getFileUri produces a Uri that the receiving app
        // can only read with a grant.
        return openPdf(context, FileUtils.getFileUri(context, file), true);
    }

    public static final void requestPermissionAndOpenPdf(BaseActivity activity, int requestCode, String fileTypeText, int fileTypeResourceId) {
        // Permission handling and choice of the file are left to FileUtils.requestRawBackup. The
        // listener opens the returned file only when permission was granted and does nothing on
        // denial.
        FileUtils.requestRawBackup(activity, requestCode, fileTypeText, fileTypeResourceId, new app.core.events.FileActionListener() {
            @Override
            public final void onFileAction(BaseActivity target, int requestCode, boolean wasGranted, File file) {
                if (wasGranted) {
                    openPdfFile(target, file);
                }
            }
        });
    }

    // Communication

    public static final boolean dialPhone(Context context, String phone) {
        // Stays false for a null or empty number, so no intent is sent in that case.
        boolean result = false;
        if (StringUtils.isNotEmpty(phone)) {
            // Trimming keeps stray spaces out of the tel: Uri. For example " 0123 " becomes
            // "tel:0123".
            String phoneNumber = phone.trim();
            // DIAL opens the dialer with the number filled in and does not place the call, so no
            // call permission is needed.
            Intent intent = new Intent("android.intent.action.DIAL");
            Uri phoneUri = StringUtils.parseAndroidUri("tel:" + phoneNumber);
            intent.setData(phoneUri);
            result = startIntentSafely(context, intent);
        }
        return result;
    }

    // Launch Intent

    public static final boolean sendSms(Context context, String message, String... phones) {
        // A null array gives false. An empty array still sends an intent, with whatever joinArray
        // makes of zero items after "smsto:".
        boolean result = false;
        if (phones != null) {
            // Several recipients go into one smsto: Uri separated by ", ". For example
            // {"111","222"} gives "smsto:111, 222".
            String recipientString = StringUtils.joinArray(phones, ", ");
            Uri phoneUri = StringUtils.parseAndroidUri("smsto:" + recipientString);
            Intent smsIntent = new Intent("android.intent.action.SENDTO", phoneUri);
            // nullToEmpty keeps the sms_body extra from being null when no message is given.
            smsIntent.putExtra("sms_body", StringUtils.nullToEmpty(message));
            result = startIntentSafely(context, smsIntent);
        }
        return result;
    }

    /**
     * Parses a full intent: URI string. A null string or a syntax error returns false, and the
     * syntax error is also logged.
     */
    public static final boolean openIntentUri(Context context, String uriString) {
        if (uriString != null) {
            Intent intent;
            try {
                intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                // Clearing the component and selector means the parsed intent is resolved only by
                // its action, data and categories, never by a class named inside the string.
                intent.setComponent(null);
                intent.setSelector(null);
                // Removes every URI grant flag the string may have set, so launching it cannot
                // pass this app's URI permissions to another app.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                return startIntentSafely(context, intent);
            } catch (URISyntaxException ex) {
                ParserDebug.logError(IntentLauncher.class, ex, true);
            }
        }
        return false;
    }

    /**
     * Shared body of openPdf and openVideo. A null type falls back to setData, and the system then
     * infers the type from the Uri.
     */
    private static final boolean viewWithType(Context context, Uri uri, String type, boolean streamData) {
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (type != null) {
            // setData would clear a type set earlier and setType would clear the data, so both are
            // set together through setDataAndType.
            intent.setDataAndType(uri, type);
        } else {
            intent.setData(uri);
        }
        if (streamData) {
            // Grants go on before the launch because startIntentSafely copies nothing more onto
            // the intent afterwards.
            grantUriPermissions(context, intent, uri);
        }
        return startIntentSafely(context, intent);
    }

    public static final boolean openVideo(Context context, Uri uri, boolean streamData) {
        // Uses a fixed video/mp4 type, so handlers registered only for other video types are not
        // offered.
        return viewWithType(context, uri, "video/mp4", streamData);
    }

    public static final boolean openVideoFile(Context context, File file) {
        return openVideo(context, FileUtils.getFileUri(context, file), true);
    }

    // Open Uri

    public static final boolean viewUri(Context context, Uri uri) {
        // Plain VIEW with no type: the handler is picked from the Uri scheme and content. A null
        // Uri returns false.
        if (uri != null) {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            return startIntentSafely(context, intent);
        }
        return false;
    }

    public static final boolean viewUriString(Context context, String uri) {
        // parseAndroidUri turns the string into a Uri, and viewUri returns false if that yields
        // null.
        return viewUri(context, StringUtils.parseAndroidUri(uri));
    }

    // Edit Intent

    public static final boolean addCalendarEvent(Context context, String subject, String detail, long from, long to, String location) {
        // An EDIT intent with the event item type opens the calendar editor prefilled and does not
        // save the event by itself.
        Intent calaInt = new Intent("android.intent.action.EDIT");
        calaInt.setType("vnd.android.cursor.item/event");
        calaInt.putExtra("title", StringUtils.nullToEmpty(subject));
        calaInt.putExtra("description", StringUtils.nullToEmpty(detail));
        // The times are put in order so begin is never after end. For example from=2000, to=1000
        // gives beginTime 1000 and endTime 2000. Equal values go into both unchanged.
        boolean sortedOrder = from <= to;
        calaInt.putExtra("beginTime", sortedOrder ? from : to);
        calaInt.putExtra("endTime", sortedOrder ? to : from);
        // The location extra is added only when not empty, so no blank location field is sent.
        if (StringUtils.isNotEmpty(location)) {
            calaInt.putExtra("eventLocation", location);
        }
        return startIntentSafely(context, calaInt);
    }

    public static final boolean addCalendarEventForDates(Context context, String subject, String detail, Date fromDate, Date toDate, String location) {
        // Converts both Dates to epoch milliseconds through DateTimeUtil.toMillis and reuses the
        // millisecond overload, which also orders them.
        return addCalendarEvent(context, subject, detail, DateTimeUtil.toMillis(fromDate), DateTimeUtil.toMillis(toDate), location);
    }

    /**
     * Flattens a ContactList.Contact into parallel lists, keeping index i of each value list
     * paired with index i of its type list, and passes them to startContactInsert. A null contact
     * returns false without an intent.
     */
    public static final boolean insertContact(Context context, ContactList.Contact contact) {
        boolean result;
        if (contact == null) {
            return false;
        }
        List<String> streetItems = new ArrayList();
        List<String> cityItems = new ArrayList();
        List<String> zipItems = new ArrayList();
        List<String> countryItems = new ArrayList();
        List<PostalType> postalTypes = new ArrayList();
        // Addresses are added in the order work, home, other. The helper skips empty ones, so the
        // list index does not match a fixed kind of address.
        if (!contact.getAddresses().isEmpty()) {
            addPostalAddress(contact.getAddresses().getWork(), PostalType.pttWork, streetItems, cityItems, zipItems, countryItems, postalTypes);
            addPostalAddress(contact.getAddresses().getHome(), PostalType.pttHome, streetItems, cityItems, zipItems, countryItems, postalTypes);
            addPostalAddress(contact.getAddresses().getOther(), PostalType.pttOther, streetItems, cityItems, zipItems, countryItems, postalTypes);
        }
        List<String> phoneNumbers = new ArrayList();
        List<PhoneType> phoneTypes = new ArrayList();
        ContactList.Phones phones = contact.getPhones();
        // Order here sets which number lands in the primary, secondary and tertiary slots. Both
        // the mobile and the iPhone number are tagged ptMobile.
        addPhoneNumber(phones.getCentral(), PhoneType.ptMain, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getWorkPhone(), PhoneType.ptWork, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getFaxWork(), PhoneType.ptFaxWork, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getPrivatePhone(), PhoneType.ptHome, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getFaxPrivate(), PhoneType.ptFaxHome, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getMobile(), PhoneType.ptMobile, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getIPhone(), PhoneType.ptMobile, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getOtherPhone(), PhoneType.ptOther, phoneNumbers, phoneTypes);
        addPhoneNumber(phones.getPager(), PhoneType.ptPager, phoneNumbers, phoneTypes);
        List<String> emailAddresses = new ArrayList();
        List<EmailType> emailTypes = new ArrayList();
        ContactList.Emails emails = contact.getEmails();
        // Each email is added only when non-empty, so the first non-empty of work, home and other
        // becomes the primary email.
        addEmailAddress(emails.getWork(), EmailType.etWork, emailAddresses, emailTypes);
        addEmailAddress(emails.getHome(), EmailType.etHome, emailAddresses, emailTypes);
        addEmailAddress(emails.getOther(), EmailType.etOther, emailAddresses, emailTypes);
        // Name fallback chain: joined title, first, second and last name plus suffix, then
        // nickname, then company, then the literal "Contact". This guarantees the intent never
        // carries an empty name.
        String name = StringUtils.joinSpaces(new String[]{contact.getPerson().getTitle(), contact.getPerson().getFirstName(), contact.getPerson().getSecondName(), contact.getPerson().getLastName(), contact.getPerson().getNameSuffix()});
        if (StringUtils.isEmpty(name)) {
            name = contact.getPerson().getNickname();
        }
        if (StringUtils.isEmpty(name)) {
            name = contact.getOrganization().getCompany();
        }
        if (StringUtils.isEmpty(name)) {
            name = "Contact";
        }
        String company = contact.getOrganization().getCompany();
        // With no company the display name is used as company, so the company field is never empty
        // either.
        if (StringUtils.isEmpty(company)) {
            company = name;
        }
        result = startContactInsert(context, name, company, streetItems, cityItems, zipItems, countryItems, postalTypes, phoneNumbers, phoneTypes, emailAddresses, emailTypes);
        return result;
    }

    /**
     * Builds one INSERT intent for a contact and opens the contacts editor prefilled. Every list
     * may be null and is then counted as size 0.
     */
    public static final boolean startContactInsert(Context context, String name, String company, List<String> streetItems, List<String> cityItems, List<String> zipItems, List<String> countryItems, List<PostalType> postalTypes, List<String> phoneNumbers, List<PhoneType> phoneTypes, List<String> emailAddresses, List<EmailType> emailTypes) {
        Intent contactInsert = new Intent("android.intent.action.INSERT");
        contactInsert.setType("vnd.android.cursor.dir/contact");
        contactInsert.putExtra("company", company);
        contactInsert.putExtra("name", name);
        // The loop runs up to the longer of the two phone lists. For example 2 numbers and 3 types
        // give 3 passes, and the third pass puts a null number with the third type.
        int phoneNo1 = phoneNumbers != null ? phoneNumbers.size() : 0;
        int phoneType3 = phoneTypes != null ? phoneTypes.size() : 0;
        if (phoneNo1 < phoneType3) {
            phoneNo1 = phoneType3;
        }
        String phoneName = "";
        String phoneTypeName = "";
        for (int i = 0; i < phoneNo1; i++) {
            // all numbers after the second one go to the tertiary slot
            switch (i) {
                case 0:
                    phoneName = "phone";
                    phoneTypeName = "phone_type";
                    break;
                case 1:
                    phoneName = "secondary_phone";
                    phoneTypeName = "secondary_phone_type";
                    break;
                case 2:
                    phoneName = "tertiary_phone";
                    phoneTypeName = "tertiary_phone_type";
                    break;
            }
            // A missing type falls back to ptOther. codeOf then turns the enum into the int code
            // stored in the extra.
            PhoneType phoneType = (PhoneType) CollectionUtils.getOrDefault(phoneTypes, i, PhoneType.ptOther);
            contactInsert.putExtra(phoneTypeName, PhoneType.codeOf(phoneType));
            contactInsert.putExtra(phoneName, CollectionUtils.getOrNull(phoneNumbers, i));
        }
        // Same scheme as the phones. The else branch sends every index from 2 up to the tertiary
        // email keys.
        int emailNo1 = emailAddresses != null ? emailAddresses.size() : 0;
        int emailType = emailTypes != null ? emailTypes.size() : 0;
        if (emailNo1 < emailType) {
            emailNo1 = emailType;
        }
        for (int i2 = 0; i2 < emailNo1; i2++) {
            String emailName;
            String emailTypeName;
            if (i2 == 0) {
                emailName = "email";
                emailTypeName = "email_type";
            } else if (i2 == 1) {
                emailName = "secondary_email";
                emailTypeName = "secondary_email_type";
            } else {
                emailName = "tertiary_email";
                emailTypeName = "tertiary_email_type";
            }
            EmailType emailType2 = (EmailType) CollectionUtils.getOrDefault(emailTypes, i2, EmailType.etOther);
            contactInsert.putExtra(emailTypeName, EmailType.codeOf(emailType2));
            contactInsert.putExtra(emailName, CollectionUtils.getOrNull(emailAddresses, i2));
        }
        // The address loop runs to the largest of the five list sizes, so a list that ends early
        // only gives nulls at the later indices.
        int count1 = streetItems != null ? streetItems.size() : 0;
        int count2 = cityItems != null ? cityItems.size() : 0;
        int count3 = zipItems != null ? zipItems.size() : 0;
        int count4 = countryItems != null ? countryItems.size() : 0;
        int countTypes = postalTypes != null ? postalTypes.size() : 0;
        if (count1 < count2) {
            count1 = count2;
        }
        if (count1 < count3) {
            count1 = count3;
        }
        if (count1 < count4) {
            count1 = count4;
        }
        if (count1 < countTypes) {
            count1 = countTypes;
        }
        // Each address becomes one string of street, city, zip and country joined by ", ". The
        // type defaults to pttOther when the type list is shorter.
        for (int i3 = 0; i3 < count1; i3++) {
            PostalType countryType = (PostalType) CollectionUtils.getOrDefault(postalTypes, i3, PostalType.pttOther);
            contactInsert.putExtra("postal_type", PostalType.codeOf(countryType));
            contactInsert.putExtra("postal", StringUtils.joinWithDelimiter(", ", CollectionUtils.getOrNull(streetItems, i3), CollectionUtils.getOrNull(cityItems, i3), CollectionUtils.getOrNull(zipItems, i3), CollectionUtils.getOrNull(countryItems, i3)));
        }
        return startIntentSafely(context, contactInsert);
    }

    // Image Intent 

    public static final boolean pickImage(Activity activity, int requestCode) {
        // Started straight on the Activity without startIntentSafely, so a missing picker app
        // throws here instead of being caught. The true result only means the request was sent.
        if (activity != null) {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        return false;
    }

    public static final boolean pickImageAt(Activity activity, ResourceRef requestResourceRef) {
        // Turns the ResourceRef into an int request code against this activity before delegating.
        return pickImage(activity, ResourceRef.getValueOrZero(requestResourceRef, activity));
    }

    // Indirect Intent

    public static final void requestPickedUri(final BaseActivity activity, final Intent intent, final boolean streamData, int requestCode, final ValueCallback<Uri> onResult) {
        // Does nothing when activity or callback is null. Otherwise onResult is called exactly
        // once, from the permission listener.
        if (activity != null && onResult != null) {
            activity.requestPermissionsWithArray(requestCode, new app.core.events.ArrayActionListener() {
                @Override
                public final void onArrayAction(BaseActivity target, int requestCode2, String[] permissions, int[] grantResults, boolean wasGranted, boolean wasDenied) {
                    Uri result;
                    if (wasGranted) {
                        // Only reached after permission is granted, because resolveIntentUri may
                        // read the picked content and write it to photo storage.
                        result = resolveIntentUri(target, intent, streamData);
                    } else {
                        // On denial the user sees which permissions were refused, and the callback
                        // still gets a null Uri so the caller can finish its flow.
                        PermissionUtils.showDeniedResults(target, permissions, grantResults);
                        result = null;
                    }
                    onResult.accept(result);
                }
            }, photoStorageAlias.getPermissionsFor(!streamData));
        }
    }

    public static final void requestPickedUriAt(BaseActivity activity, Intent intent, boolean streamData, ResourceRef requestResourceRef, ValueCallback<Uri> onResult) {
        // Same as requestPickedUri, with the permission request code taken from a ResourceRef.
        requestPickedUri(activity, intent, streamData, ResourceRef.getValueOrZero(requestResourceRef, activity), onResult);
    }

    // Common Intent code

    public static final boolean startIntentSafely(Context context, Intent intent) {
        // A null context or intent returns false without a toast.
        if (!(context == null || intent == null)) {
            try {
                startIntent(context, intent);
                return true;
            } catch (Exception ex) {
                ParserDebug.logError(IntentLauncher.class, ex, true);
                ViewUtils.showToastText(ViewUtils.getActivity(context), ex.getLocalizedMessage(), 0);
            }
        }
        return false;
    }

    public static final void startIntent(Context context, Intent intent) {
        // ViewUtils.getActivity may unwrap a wrapper context to its Activity. Using the Activity
        // keeps the new screen in the current task.
        Context c = ViewUtils.getActivity(context);
        if (c != null && c != context) {
            context = c;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    //Indirect Camera code

    public static final void requestCameraCapture(BaseActivity activity, int cRequestCode, int requestCode) {
        // Two request codes are used: requestCode for the permission prompt, and cRequestCode for
        // the camera activity result. A denial reports a null result under cRequestCode too, so
        // one handler covers both outcomes.
        if (activity != null) {
            app.core.events.ArrayActionListener requestResultListener = new app.core.events.ArrayActionListener() {
                @Override
                public final void onArrayAction(BaseActivity target, int requestCode, String[] permissions, int[] grantResults, boolean wasGranted, boolean wasDenied) {
                    if (wasGranted) {
                        startCameraIntent(target, cRequestCode);
                    } else {
                        PermissionUtils.showDeniedResults(target, permissions, grantResults);
                        target.handleResult(cRequestCode, null);
                    }
                }
            };
            List<PermissionUtils.Permission> permissions = new ArrayList();
            // Storage permissions come from photoStorage and camera permission is added after
            // them, so one prompt covers both the temp file and the camera.
            CollectionUtils.addAll(permissions, photoStorage.getPermissionsFor(false), true);
            permissions.add(PermissionUtils.Permission.permissionCamera);
            activity.requestPermissionsWith(requestCode, requestResultListener, permissions);
        }
    }

    public static final void requestCameraCaptureAt(BaseActivity activity, ResourceRef cRequestResourceRef, ResourceRef requestResourceRef) {
        // Resolves both ResourceRefs to int request codes before delegating.
        requestCameraCapture(activity, ResourceRef.getValueOrZero(cRequestResourceRef, activity), ResourceRef.getValueOrZero(requestResourceRef, activity));
    }

    private static final File createTempPhotoFile(Context context, boolean streamData) {
        // Always the same name, "takePhoto.tmp", so each capture reuses one temp file that
        // createCameraUri later looks up by that name.
        return FileUtils.getStorageFile(context, null, "takePhoto.tmp", streamData, photoStorage);
    }

    private static final File createCameraFile(Context context) {
        // The file name comes from DateTimeUtil.nowString(), so each copy gets its own time-based
        // name in a "Camera" folder of photo storage.
        return FileUtils.getStorageFile(context, "Camera", DateTimeUtil.nowString() + ".jpg", false, photoStorage);
    }

    /**
     * Meant for after the camera has returned: on grant it builds a Uri for the captured photo,
     * and on denial it passes null. onResult is always called once.
     */
    public static final void requestCapturedUri(BaseActivity activity, final boolean streamData, int requestCode, final ValueCallback<Uri> onResult) {
        if (activity != null && onResult != null) {
            activity.requestPermissionsWithArray(requestCode, new app.core.events.ArrayActionListener() {
                @Override
                public final void onArrayAction(BaseActivity target, int requestCode, String[] permissions, int[] grantResults, boolean wasGranted, boolean wasDenied) {
                    Uri result;
                    if (wasGranted) {
                        // createCameraUri reads the fixed temp file, so it only holds the photo if
                        // startCameraIntent ran and the camera app wrote to it.
                        result = createCameraUri(target, streamData);
                    } else {
                        PermissionUtils.showDeniedResults(target, permissions, grantResults);
                        result = null;
                    }
                    onResult.accept(result);
                }
            }, photoStorage.getPermissionsFor(!streamData));
        }
    }

    public static final void requestCapturedUriAt(BaseActivity activity, boolean streamData, ResourceRef requestResourceRef, ValueCallback<Uri> onResult) {
        // Same as requestCapturedUri, with the request code taken from a ResourceRef.
        requestCapturedUri(activity, streamData, ResourceRef.getValueOrZero(requestResourceRef, activity), onResult);
    }

    private static final void addPostalAddress(ContactList.Address2 address, PostalType type, List<String> streetItems, List<String> cityItems, List<String> zipItems, List<String> countryItems, List<PostalType> postalTypes) {
        // An empty address adds nothing to any list, which keeps all five lists the same length
        // and aligned by index.
        if (!address.isEmpty()) {
            streetItems.add(StringUtils.joinSpaces(new String[]{address.getStreet(), address.getStreet2(), address.getStreet3()}));
            // For US addresses state and zip go together, e.g. state "CA" and zip "94000" give "CA
            // 94000", and country is joined with the code.
            if (address.isUsAddress()) {
                String cityName = address.getCity();
                String zipCode = StringUtils.joinWithDelimiter(" ", address.getState(), address.getZip());
                cityItems.add(cityName);
                zipItems.add(zipCode);
                countryItems.add(StringUtils.joinSpaces(new String[]{address.getCountry(), address.getCode()}));
            } else {
                cityItems.add(address.getZip());
                zipItems.add(address.getCity());
                countryItems.add(StringUtils.joinSpaces(new String[]{address.getState(), address.getCountry(), address.getCode()}));
            }
            // The type is appended last, after all four value lists, so index i in postalTypes
            // matches index i in each value list.
            postalTypes.add(type);
        }
    }

    private static final void addEmailAddress(String address, EmailType type, List<String> emailAddresses, List<EmailType> emailTypes) {
        // An empty address is skipped, so the address and type lists always grow together.
        if (!StringUtils.isEmpty(address)) {
            emailAddresses.add(address);
            emailTypes.add(type);
        }
    }

    private static final void addPhoneNumber(String number, PhoneType type, List<String> phoneNumbers, List<PhoneType> phoneTypes) {
        // An empty number is skipped, so the number and type lists always grow together.
        if (!StringUtils.isEmpty(number)) {
            phoneNumbers.add(number);
            phoneTypes.add(type);
        }
    }

    private static final File saveStreamToCameraFile(Context context, InputStream stream) {
        // Copies the stream into a new timestamped camera file and returns that file. The third
        // argument of copyStreamToFile is passed as true.
        File file = createCameraFile(context);
        FileUtils.copyStreamToFile(stream, file, true);
        return file;
    }

    // Common Intent Getter

    public static final Intent createAppSettingsIntent(Context context, boolean asNewTask) {
        // Opens this app's details page in system settings, where the user can grant a permission
        // that was refused.
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        if (asNewTask) {
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The package: Uri holding this app's package name selects which app's details page to
        // show.
        settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return settingsIntent;
    }

    public static final Intent createLocationSettingsIntent() {
        return new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    }

    private static final Uri resolveIntentUri(Context context, Intent intent, boolean streamData) {
        if (intent != null) {
            // The picked content Uri comes from the result intent's data.
            Uri sourceUri = intent.getData();
            Uri resultUri;
            if (streamData) {
                // With streamData the content is copied into a new camera file and that file's Uri
                // is returned. Otherwise the original Uri is returned unchanged.
                resultUri = FileUtils.getFileUri(context, saveStreamToCameraFile(context, FileUtils.openUriStream(context, sourceUri)));
            } else {
                resultUri = sourceUri;
            }
            return resultUri;
        }
        return null;
    }

    // Camera Intent Code

    private static final boolean startCameraIntent(BaseActivity activity, int requestCode) {
        if (activity != null) {
            // Started straight on the activity with cRequestCode, so the result comes back through
            // the activity's result handling.
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Calls createTempPhotoFile with streamData false, while createCameraUri uses true.
            // Both rely on the same fixed "takePhoto.tmp" name.
            File targetFile = createTempPhotoFile(activity, false);
            // Deleting any earlier temp photo first means a capture that writes nothing does not
            // leave an older photo to be read later.
            FileUtils.deleteFile(targetFile);
            Uri tempUri = FileUtils.getFileUri(activity, targetFile);
            // "output" is the key camera apps read for where to write the full-size image. The Uri
            // points at the temp file.
            cameraIntent.putExtra("output", tempUri);
            // The camera app has to write into this app's file, so write as well as read access is
            // granted.
            grantUriPermissions(activity, cameraIntent, tempUri);
            activity.startActivityForResult(cameraIntent, requestCode);
            return true;
        }
        return false;
    }

    private static final Uri createCameraUri(Context context, boolean streamData) {
        File sourceFile = createTempPhotoFile(context, true);
        // With streamData the temp photo is copied into a timestamped camera file, so the next
        // capture does not overwrite it. Otherwise the temp file itself is returned.
        sourceFile = streamData ? saveStreamToCameraFile(context, FileUtils.openFileStream(sourceFile)) : sourceFile;
        return FileUtils.getFileUri(context, sourceFile);
    }

    private static final void grantUriPermissions(Context context, Intent intent, Uri fileUri) {
        if (intent != null) {
            // From API 21 the grant flags on the intent are enough. Before that, the loop below
            // grants the Uri to each package that resolves the intent.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (context != null && fileUri != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // MATCH_DEFAULT_ONLY limits the grants to activities that can take an implicit
                    // intent, the same set that may receive it.
                    for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        if (resolveInfo != null) {
                            context.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                }
            }
        }
    }

    // Geo Location

    public static final boolean openMapAt(Context context, double lon, double lan) {
        // Numbers are turned into strings with "" + value, which gives Java's dot decimal form,
        // e.g. 8.5 becomes "8.5".
        return openMapCoordinates(context, "" + lon, "" + lan);
    }

    public static final boolean openMapForAddress(Context context, ContactList.Address2 addr) {
        if (addr != null) {
            // Example: street "Main 1", zip "12345", city "Town", country "X" gives a query of
            // "Main 1, 12345 Town, X".
            String fullStreet = StringUtils.joinSpaces(new String[]{addr.getStreet(), addr.getStreet2(), addr.getStreet3()});
            String location = StringUtils.joinSpaces(new String[]{addr.getZip(), addr.getCity()});
            return openMapQuery(context, StringUtils.joinArray(new String[]{fullStreet, location, addr.getCountry()}, ", "));
        }
        return false;
    }

    public static final boolean openMapQuery(Context context, String query) {
        // With null coordinates both parts become "0", so the intent is geo:0,0?q=query and the
        // map app searches for the text.
        return openMapGeo(context, null, null, query);
    }

    public static final boolean openMapCoordinates(Context context, String lon, String lan) {
        // Passes the second argument as openMapGeo's first coordinate, so the Uri reads
        // geo:<lan>,<lon>.
        return openMapGeo(context, lan, lon, null);
    }

    // Geo Location Intent

    private static final boolean openMapGeo(Context context, String lonu, String lan, String start) {
        // Commas become dots so that values written with a decimal comma parse, e.g. "48,1"
        // becomes "48.1". A null part becomes "0".
        String str = lonu != null ? StringUtils.replaceRegexNullSafe(lonu, ",", ".") : "0";
        String str2 = lan != null ? StringUtils.replaceRegexNullSafe(lan, ",", ".") : "0";

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                "geo:" + str + "," + str2 + (StringUtils.isNotEmpty(start) ? "?q=" + start : "")));
        return startIntentSafely(context, intent);
    }

    // Indirect File Intent

    public static final boolean sharePdf(Context context, Uri fileUri, String shortName, String subject, String[] emailAddresses, String message) {
        // Builds a share chooser for a SEND intent with the PDF attached. Each app able to view
        // PDFs is added as an extra entry, so the user can send or open the file from one dialog.
        // A null Uri returns false.
        if (fileUri != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent sendIntent = new Intent("android.intent.action.SEND");
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            sendIntent.putExtra("android.intent.extra.EMAIL", emailAddresses);
            sendIntent.putExtra("android.intent.extra.SUBJECT", subject);
            sendIntent.putExtra("android.intent.extra.TEXT", message);
            sendIntent.putExtra("android.intent.extra.STREAM", fileUri);
            sendIntent.setType("application/pdf");
            viewIntent.setDataAndType(fileUri, "application/pdf");
            Intent chooserIntent = Intent.createChooser(sendIntent, shortName);
            // Viewers are found through a plain VIEW intent with the PDF type, so the list
            // contains only apps that claim to open PDFs.
            List<ResolveInfo> resList = packageManager.queryIntentActivities(viewIntent, 0);
            Intent[] intentArray = new Intent[resList.size()];
            for (int i = 0; i < resList.size(); i++) {
                ResolveInfo ri = resList.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                // Each entry names its exact component, so choosing it opens that app directly
                // with the file.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(fileUri, "application/pdf");
                // Each viewer entry gets its own grants, because the chooser's grants cover only
                // the SEND intent.
                grantUriPermissions(context, intent, fileUri);
                // The entry is labeled with the app's label plus a trailing space and uses the
                // app's icon from ResolveInfo.
                intentArray[i] = new LabeledIntent(intent, packageName, ri.loadLabel(packageManager) + " ", ri.icon);
            }
            // Initial intents appear in the chooser before the normal SEND targets.
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);
            return startIntentSafely(context, chooserIntent);
        }
        return false;
    }

    public static final boolean sharePdfFile(Context context, File file, String shortName, String subject, String[] emailAddresses, String message) {
        return sharePdf(context, FileUtils.getFileUri(context, file), shortName, subject, emailAddresses, message);
    }

    public static final void openAppSettings(Context context) {
        // Starts directly with NEW_TASK set by createAppSettingsIntent, so it also works from a
        // non-Activity context, but launch errors are not caught here.
        context.startActivity(createAppSettingsIntent(context, true));
    }

    // Email Intent

    public static final boolean sendEmail(Context context, String to, String title, String message) {
        // Plain text email with no attachments. It goes through the file overload with a null
        // array.
        return sendEmailSimple(context, to, title, message, false);
    }

    public static final boolean sendEmailWithAttachments(Context context, String to, String title, String message, List<Uri> attachments, boolean showHtml) {
        boolean result;
        // The attachment count decides the action: more than one needs SEND_MULTIPLE, which takes
        // a list of streams. Zero or one uses SEND.
        int attCount = CollectionUtils.sizeOrZero(attachments);
        Intent sendIntent = new Intent(attCount > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        if (to != null) {
            sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{to});
        }
        if (title != null) {
            sendIntent.putExtra("android.intent.extra.SUBJECT", title);
        }
        if (message != null) {
            if (showHtml) {
                // Wraps the text only where tags are missing, in the order body, then html, then
                // doctype. For example "Hi" becomes "<!DOCTYPE html><html><body>Hi</body></html>".
                if (!message.contains("<body>")) {
                    message = "<body>" + message;
                }
                if (!message.contains("</body>")) {
                    message = message + "</body>";
                }
                if (!message.contains("<html>")) {
                    message = "<html>" + message;
                }
                if (!message.contains("</html>")) {
                    message = message + "</html>";
                }
                if (!message.contains("<!DOCTYPE html>")) {
                    message = "<!DOCTYPE html>" + message;
                }
                // HTML bodies are sent as styled text made by htmlToSpanned, not as the raw markup
                // string.
                sendIntent.putExtra("android.intent.extra.TEXT", StringUtils.htmlToSpanned(context, message));
            } else {
                sendIntent.putExtra("android.intent.extra.TEXT", message);
            }
        }
        if (attCount == 1) {
            // A single attachment is sent as one Uri extra, even if that Uri is null.
            sendIntent.putExtra("android.intent.extra.STREAM", attachments.get(0));
        } else if (attCount > 1) {
            ArrayList<Uri> fileUris = new ArrayList();
            // Null Uris are dropped, so the list can be shorter than attCount.
            for (Uri u : attachments) {
                if (u != null) {
                    fileUris.add(u);
                }
            }
            sendIntent.putExtra("android.intent.extra.STREAM", fileUris);
        }
        // MIME choice: HTML always uses text/html, otherwise several attachments use text/plain
        // and none or one uses message/rfc822. message/rfc822 mainly draws email apps into the
        // chooser.
        sendIntent.setType(showHtml ? "text/html" : attCount > 1 ? "text/plain" : "message/rfc822");
        result = startIntentSafely(context, sendIntent);
        return result;
    }

    public static final boolean sendEmailSimple(Context context, String receiverEmail, String title, String message, boolean showHtml) {
        // The cast to File[] makes the null go in as the varargs array itself, which becomes null
        // files and no attachments.
        return sendEmailWithFiles(context, receiverEmail, title, message, showHtml, (File[]) null);
    }

    public static final boolean sendEmailWithFileList(Context context, String to, String title, String message, boolean showHtml, List<File> files) {
        List<Uri> attachments;
        // Each File becomes a Uri through FileUtils.getFileUri. A null list passes null
        // attachments, which count as zero.
        if (files != null) {
            attachments = new ArrayList();
            for (File f : files) {
                attachments.add(FileUtils.getFileUri(context, f));
            }
        } else {
            attachments = null;
        }
        return sendEmailWithAttachments(context, to, title, message, attachments, showHtml);
    }

    public static final boolean sendEmailWithFiles(Context context, String to, String title, String message, boolean showHtml, File... files) {
        // ArrayUtils.toList turns the varargs array, which may be null, into the list form used by
        // sendEmailWithFileList.
        return sendEmailWithFileList(context, to, title, message, showHtml, ArrayUtils.toList(files));
    }

    /**
     * Email kinds used when building the contact insert. codeOf turns each one into the int code
     * stored in the intent.
     */
    public enum EmailType {
        etCustom,
        etHome,
        etMobile,
        etWork,
        etOther;

        // Type codes put into the contact insert intent.
        private static final Object[][] typeCodes = new Object[][]{{etHome, Integer.valueOf(1)}, {etMobile, Integer.valueOf(4)}, {etWork, Integer.valueOf(2)}, {etOther, Integer.valueOf(3)}, {etCustom, Integer.valueOf(0)}};

        /**
         * Scans the table and stops at the first matching entry. A type with no entry, such as
         * null, returns -1.
         */
        private static final int codeOf(EmailType type) {
            int result = -1;
            for (int i = 0; result < 0 && i < typeCodes.length; i++) {
                if (type == typeCodes[i][0]) {
                    result = ((Integer) typeCodes[i][1]).intValue();
                }
            }
            return result;
        }
    }

    /**
     * Postal address kinds for the contact insert, turned into int codes the same way as
     * EmailType.
     */
    public enum PostalType {
        pttCustom,
        pttHome,
        pttWork,
        pttOther;

        // Type codes put into the contact insert intent.
        private static final Object[][] typeCodes = new Object[][]{{pttHome, Integer.valueOf(1)}, {pttWork, Integer.valueOf(2)}, {pttOther, Integer.valueOf(3)}, {pttCustom, Integer.valueOf(0)}};

        /**
         * Same lookup as EmailType.codeOf: first match wins and a missing type gives -1.
         */
        private static final int codeOf(PostalType type) {
            int result = -1;
            for (int i = 0; result < 0 && i < typeCodes.length; i++) {
                if (type == typeCodes[i][0]) {
                    result = ((Integer) typeCodes[i][1]).intValue();
                }
            }
            return result;
        }
    }

    /**
     * Phone number kinds for the contact insert. Only some are set by insertContact, but every
     * constant has an entry in the code table.
     */
    public enum PhoneType {
        ptCustom,
        ptAssistant,
        ptCallback,
        ptCar,
        ptCompanyMain,
        ptFaxHome,
        ptFaxWork,
        ptHome,
        ptIsdn,
        ptMain,
        ptMms,
        ptMobile,
        ptOther,
        ptOtherFax,
        ptPager,
        ptRadio,
        ptTelex,
        ptTtyTdd,
        ptWork,
        ptWorkMobile,
        ptWorkPager;

        // Type codes put into the contact insert intent.
        private static final Object[][] typeCodes = new Object[][]{{ptAssistant, Integer.valueOf(19)}, {ptCallback, Integer.valueOf(8)}, {ptCar, Integer.valueOf(9)}, {ptCompanyMain, Integer.valueOf(10)}, {ptFaxHome, Integer.valueOf(5)}, {ptFaxWork, Integer.valueOf(4)}, {ptHome, Integer.valueOf(1)}, {ptIsdn, Integer.valueOf(11)}, {ptMain, Integer.valueOf(12)}, {ptMms, Integer.valueOf(20)}, {ptMobile, Integer.valueOf(2)}, {ptOther, Integer.valueOf(7)}, {ptOtherFax, Integer.valueOf(13)}, {ptPager, Integer.valueOf(6)}, {ptRadio, Integer.valueOf(14)}, {ptTelex, Integer.valueOf(15)}, {ptTtyTdd, Integer.valueOf(16)}, {ptWork, Integer.valueOf(3)}, {ptWorkMobile, Integer.valueOf(17)}, {ptWorkPager, Integer.valueOf(18)}, {ptCustom, Integer.valueOf(0)}};

        /**
         * Same linear lookup as the other codeOf methods. With 21 entries, ptCustom, the last
         * entry, is found only after all the others have been checked.
         */
        private static final int codeOf(PhoneType type) {
            int result = -1;
            for (int i = 0; result < 0 && i < typeCodes.length; i++) {
                if (type == typeCodes[i][0]) {
                    result = ((Integer) typeCodes[i][1]).intValue();
                }
            }
            return result;
        }
    }
}
