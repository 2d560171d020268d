/*
 * Base for form elements that expose their wheel columns as FormSection lists and carry labels,
 * styles, extras and visibility. writeToParcel writes the editable flag first, and readFromParcel
 * reads it back before calling readState. Subclasses therefore override readState and writeState,
 * call super first, and append their own fields in matching order. setEditable pushes
 * selectability to every section and visibility to every extra, then calls afterChange.
 */
package app.ui.form;

import android.content.Context;
import android.os.Parcel;

import app.article.ParcelUtils;
import app.choice.option.ChoiceMarker;
import d.a.d.k.a0.text.ResourceNumber;
import d.a.d.k.a0.text.TextSequence;
import app.choice.view.DeferredView;
import app.core.events.ParcelableItem;
import app.res.misc.MiscResIds;
import app.util.CollectionUtils;
import wheel.widget.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public abstract class FormElement implements ParcelableItem {

	private boolean required = false;
	private boolean visible = true;
	private TextSequence timeConfig = null;
	private ResourceNumber labelStyle = null;
	private ResourceNumber valueStyle = null;
	private List<String> labels = null;
	private List<DeferredView> extras = null;
	/**
	 * Sent in every parcel; when it is set, extras are written even for non-editable elements.
	 */
	private boolean extrasPresent = false;

	/**
	 * Also decides which optional fields readState and writeState include.
	 */
	protected boolean editable = true;

	public final FormElement addLabel(String label) {
		if(labels == null)
			labels = new ArrayList<String>();
		labels.add(label);
		return this;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final List<DeferredView> getExtras() {
		return extras;
	}

	public final FormSection getItemAt(int index) {
		List<FormSection> items = getItems();
		// An out-of-range index yields a fresh empty section instead of throwing, so getItemValue
		// reports that section's offset.
		return CollectionUtils.hasIndex(items, index) ? items.get(index) : new FormSection();
	}

	public final ResourceNumber getLabelStyle() {
		// Created on first use with the default label style resource; getValueStyle does the same
		// with the value style resource.
		if(labelStyle == null) {
			labelStyle = new ResourceNumber();
			labelStyle.setResId(MiscResIds.LABEL_STYLE_RES);
		}
		return labelStyle;
	}

	public final TextSequence getTimeConfig() {
		if(timeConfig == null)
			timeConfig = new TextSequence();
		return timeConfig;
	}

	public final ResourceNumber getValueStyle() {
		if(valueStyle == null) {
			valueStyle = new ResourceNumber();
			valueStyle.setResId(MiscResIds.VALUE_STYLE_RES);
		}
		return valueStyle;
	}

	public abstract List<FormSection> getItems();

	public final boolean isVisible() {
		return visible;
	}

	/*! @cond SUPER_INTERNAL */

	public final String getLabel(int index) {
		return CollectionUtils.getOrDefault(labels, index, null);
	}

	public final int getItemValue(int index) {
		return getItemAt(index).getOffset();
	}

	protected abstract List<FormSection> getItemsInternal();

	public final boolean isReadOnly() {
		return required;
	}

	public void prepare(Context context) {
	}

	protected void afterChange() {
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
		// Uses getItemsInternal, which may return null, rather than getItems, which in
		// DateTimeField creates a list as a side effect.
		List<FormSection> items = getItemsInternal();
		if(items != null)
			for(FormSection section : items)
				FormSection.setSelectableFor(section, editable);
		if(extras != null)
			for(DeferredView binding : extras)
				binding.setVisible(editable);
		// Runs even when nothing else changed, which lets subclasses such as DateTimeField
		// recompute their value.
		afterChange();
	}

	public void onAttach(Context context) {
	}

	public void bindView(ChoiceMarker sender, WheelPicker titleHolder, int index) {
	}

	protected void readState(Parcel reader, boolean editable) {
		required = ParcelUtils.readFlag(reader);
		visible = ParcelUtils.readFlag(reader);
		if(editable) {
			// The time config and the styles are present only in editable parcels, matching
			// writeState.
			timeConfig = TextSequence.fromParcel(reader);
			labelStyle = ResourceNumber.fromParcel(reader);
			valueStyle = ResourceNumber.fromParcel(reader);
		}
		labels = ParcelUtils.readStringArrayList(reader);
		extrasPresent = ParcelUtils.readFlag(reader);
		// Extras are read when the element is editable or the sender flagged them present; this
		// condition must match the one in writeState.
		if(editable || extrasPresent)
			extras = ParcelUtils.readParcelableArrayList(reader);
	}

	@Override
	public final void readFromParcel(Parcel reader) {
		// The leading flag also restores the editable field.
		boolean editable = ParcelUtils.readFlag(reader);
		this.editable = editable;
		readState(reader, editable);
	}

	public final FormElement setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	protected void writeState(Parcel writer, boolean editable) {
		ParcelUtils.writeFlag(writer, required);
		ParcelUtils.writeFlag(writer, visible);
		if(editable) {
			TextSequence.toParcel(writer, timeConfig);
			ResourceNumber.toParcel(writer, labelStyle);
			ResourceNumber.toParcel(writer, valueStyle);
		}
		ParcelUtils.writeStringList(writer, labels);
		ParcelUtils.writeFlag(writer, extrasPresent);
		if(editable || extrasPresent)
			ParcelUtils.writeParcelableCollectionAlt(writer, extras);
	}

	@Override
	public final void writeToParcel(Parcel writer, int flags) {
		ParcelUtils.writeFlag(writer, editable);
		writeState(writer, editable);
	}

	/*! @endcond */

}
