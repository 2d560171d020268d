/*
 * A parcelable InputFilter that caps text length by delegating to the platform
 * InputFilter.LengthFilter. Only maxLength is written to the parcel. The delegate is built lazily
 * on the first filter call, so instances rebuilt from a parcel get one too.
 */
package app.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;

public final class LengthInputFilter implements InputFilter, Parcelable {

  private final int maxLength;
  private InputFilter lengthFilter = null;

  /**
   * Parcelable requires this CREATOR; it routes to the private Parcel constructor.
   */
  public static final Parcelable.Creator<LengthInputFilter> CREATOR = new Parcelable.Creator<LengthInputFilter>() {

    @Override
    public final LengthInputFilter createFromParcel(Parcel source) {
      return new LengthInputFilter(source);
    }

    @Override
    public final LengthInputFilter[] newArray(int size) {
      return new LengthInputFilter[size];
    }
  };

  public LengthInputFilter(int maxLength) {
    super();
    this.maxLength = maxLength;
  }

  private LengthInputFilter(Parcel source) {
    // Reads the single int written by writeToParcel; the order must stay matched.
    maxLength = ParcelUtils.readIntValue(source);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    // Created here rather than in a constructor so both construction paths share one place.
    if (lengthFilter == null)
      lengthFilter = new InputFilter.LengthFilter(maxLength);

    return lengthFilter.filter(source, start, end, dest, dstart, dend);
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeIntValue(dest, maxLength);
  }

}
