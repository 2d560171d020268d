/*
 * Subpage that edits the shared ReplacementRequest. onLoad fetches the singleton; onAsyncEvent
 * finds the views, fills them from the request and lists its photos; dismiss copies the inputs
 * back and saves the document. The camera and gallery buttons start an external capture or pick.
 * onActivityResult hands the outcome to IntentLauncher with this fragment as callback, and accept
 * then adds the returned URI and rebuilds the photo list. The send button dismisses first, so the
 * mail is built from the values just taken from the form.
 */
package de.zentedor.dehoust.app.replacement.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.article.PermissionUtils;
import app.article.ResourceRef;
import app.util.CollectionUtils;
import app.util.IntentLauncher;
import app.settings.StorageLocation;
import app.settings.ValueCallback;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.general.ui.view.UiInputView;
import de.zentedor.dehoust.app.replacement.request.ReplacementRequest;
import de.zentedor.dehoust.app.ersatzteil.photo.ErsatzteilPhotoView;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReplacementPhotoFragment extends BaseSubpage 
  implements View.OnClickListener, ValueCallback<Uri> {

  /**
   * onActivityResult tells camera and gallery results apart only by these two refs.
   */
  private static final ResourceRef cameraRequest = RequestCodes.variant1Request;
  private static final ResourceRef galleryRequest = RequestCodes.variant2Request;

  protected ReplacementRequest request;

  private CsButton sendButton;
  private UiInputView typeInput, serialInput, buildYearInput, faultInput, nameInput, remarksInput, phoneInput;
  private LinearLayout photoContainer;

  private RelativeLayout cameraButtonLayout, galleryButtonLayout;

  /**
   * Adds the DCIM storage permissions only when write access is asked and the request already
   * holds at least one photo. A null list from the base class is replaced by a new one so they can
   * be added.
   */
  @Override
  protected final List<PermissionUtils.Permission> getPermissions(boolean writeAccess) {
    var pList = super.getPermissions(writeAccess);
    if (writeAccess && request != null && request.getPhotos().size() > 0) {
      if (pList == null) pList = new ArrayList<>();
      CollectionUtils.addAll(pList, StorageLocation.stExternalFiles_DCIM.getPermissionsFor(true), true);
    }
    return pList;
  }

  @Override 
  protected final boolean shouldRequestPermissions(boolean writeAccess) {
    return false;
  }

  @Override 
  protected final void onAsyncEvent(int tag, Object arg) {

    sendButton = (CsButton) find(R.id.btnSend);

    typeInput          = (UiInputView) find(R.id.inTyp);
    serialInput        = (UiInputView) find(R.id.inSeriennummer);
    buildYearInput     = (UiInputView) find(R.id.inBaujahr);
    faultInput         = (UiInputView) find(R.id.inStoerung);
    nameInput          = (UiInputView) find(R.id.inName);
    remarksInput       = (UiInputView) find(R.id.inBemerkung);
    phoneInput         = (UiInputView) find(R.id.inTel);
    photoContainer     = (LinearLayout) find(R.id.llPhotos);
    cameraButtonLayout = (RelativeLayout) find(R.id.rlPhotoByCamera);
    galleryButtonLayout = (RelativeLayout) find(R.id.rlPhotoByGallery);

    // Mehrzeilige Eingabe bei einer Zeile Hoehe
    if (faultInput != null) {
      EditText edit = faultInput.getEditText();
      if (edit != null) {
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        edit.setLines(1);
        edit.setSingleLine(false);
      }
    }

    if (phoneInput != null) {
      // Nur numerische Eingabe
      EditText editPhone = phoneInput.getEditText();
      if (editPhone != null)
        editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    // fillForm calls the request and every input without null checks, so it needs request set by
    // onLoad and all inputs found above.
    fillForm();

    refreshPhotos();

    ViewUtils.setOnClickAll(this, sendButton, cameraButtonLayout, galleryButtonLayout);
  }

  /**
   * Clears the container before adding, so each call rebuilds the list from scratch and repeated
   * calls never duplicate entries.
   */
  private void refreshPhotos() {
    if (photoContainer != null && request != null) {
      // Content entfernen:
      photoContainer.removeAllViews();

      final List<Uri> availablePhotos = request.getPhotos();
      boolean allowPhotoActions = request.isPhotoAllowed();

      int n = availablePhotos.size();
      for (int i=0; i<n; i++) {
        Uri uri = availablePhotos.get(i);
        ErsatzteilPhotoView pv = new ErsatzteilPhotoView(getContext())
          .setCaption(getString(R.string.bild))
          .setPhoto(uri, allowPhotoActions)
          .setDividerVisible(i != (n-1));

        photoContainer.addView(pv);
      }
    }
  }

  @Override 
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Maps the numeric request code back to one of the two refs; any other code goes to the base
    // class.
    final var pRequest = ResourceRef.resolve(getContext(), requestCode, cameraRequest, galleryRequest);
    if (pRequest == cameraRequest) {
      // On success the captured URI is fetched, with storage permission handling, and delivered to
      // accept. A cancelled capture adds nothing.
      if (resultCode == Activity.RESULT_OK)
        IntentLauncher.requestCapturedUriAt(getHost(), true, RequestCodes.permissionRequest, this);
    } else if (pRequest == galleryRequest) {
      // The result Intent carries the picked image, so data is passed on here.
      if (resultCode == Activity.RESULT_OK)
        IntentLauncher.requestPickedUriAt(getHost(), data,  true, RequestCodes.permissionRequest, this);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override 
  public final void accept(Uri newPhoto) {
    // Reads request once into a local, so the null check and the add use the same object.
    final var currentRequest = request;
    if (currentRequest != null && newPhoto != null) {
      currentRequest.addPhoto(newPhoto);
      refreshPhotos();
    }
  }

  @Override 
  protected final int getLayoutResId() {
    return R.layout.lay_ersatzteil_service_photo;
  }

  @Override 
  public final void onClick(View view) {
    // dismiss runs first: it copies every input into the request and saves it, and only then is
    // the mail composed from those values.
    if (view == sendButton) {
      dismiss();
      request.sendEmail(getContext());
    } else if (view == cameraButtonLayout) {
      IntentLauncher.requestCameraCaptureAt(getHost(), cameraRequest, RequestCodes.permissionRequest);
    } else if (view == galleryButtonLayout) {
      IntentLauncher.pickImageAt(getHost(), galleryRequest);
    }
  }

  protected final void fillForm() {

    // Formularwerte in die Eingabe fuellen:
    buildYearInput.setValue(request.getBuildYear());
    serialInput.setValue(request.getSerialNumber());
    phoneInput.setValue(request.getPhone());
    faultInput.setValue(request.getFault());

    typeInput.setValue(request.getType());

    nameInput.setValue(request.getCustomerName());
    remarksInput.setValue(request.getRemarks());
  }

  @Override 
  protected final void onLoad(Object arg) {
    // Instanz holen
    request = ReplacementRequest.getInstance(getContext());
  }

  @Override 
  public final void dismiss() {
    // The inputs are read after the base dismiss. The views and request must still be set at this
    // point, as none of them is null-checked.
    super.dismiss();

    // Speichern in Dateisystem
    request.setBuildYear(buildYearInput.getValue());
    request.setPhone(phoneInput.getValue());
    request.setSerialNumber(serialInput.getValue());
    request.setFault(faultInput.getValue());
    request.setType(typeInput.getValue());
    request.setCustomerName(nameInput.getValue());
    request.setRemarks(remarksInput.getValue());

    // Writes the updated fields and the current photo list to the stored document.
    request.save(getContext());
  }

  public static void launch(Context context) {
    UiSubpageActivity.startSubpage(context, ReplacementPhotoFragment.class);
  }

}
