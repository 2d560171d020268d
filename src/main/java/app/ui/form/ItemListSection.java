/*
 * Form element backed by a caller-built list of FormSections; getItems and getItemsInternal return
 * that same list, and the parcel carries it after the base element's fields.
 */
package app.ui.form;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemListSection extends FormElement {

	private static final class ItemListSectionCreator extends ParcelableItemCreator<ItemListSection> {
		@Override
		public final ItemListSection[] newArray(int size) {
			return new ItemListSection[size];
		}

		@Override
		protected final ItemListSection newInstance() {
			return new ItemListSection();
		}
	}

	public static final Parcelable.Creator<ItemListSection> CREATOR = new ItemListSectionCreator();

	/**
	 * Final and never null, so getItemsInternal never gives null here.
	 */
	private final List<FormSection> items = new ArrayList<FormSection>();

	public final FormSection addNewItem() {
		FormSection section = new FormSection();
		items.add(section);
		// Returns the new section rather than this, so the caller can configure it in place.
		return section;
	}

	public final ItemListSection addItem(FormSection section) {
		items.add(section);
		return this;
	}

	@Override
	public final List<FormSection> getItems() {
		return items;
	}

	/*! @cond SUPER_INTERNAL */

	@Override
	protected final List<FormSection> getItemsInternal() {
		return items;
	}

	@Override
	protected void readState(Parcel reader, boolean editable) {
		super.readState(reader, editable);
		// Sections are read after the base fields, in the order writeState writes them.
		ParcelUtils.readTypedList(reader, items, FormSection.CREATOR);
	}

	@Override
	protected void writeState(Parcel writer, boolean editable) {
		super.writeState(writer, editable);
		ParcelUtils.writeTypedList(writer, items);
	}

	/*! @endcond */

}
